/*
 * Splash screen: shows activity_wel, names ActivityMain as the main screen, and gives a delay of 2
 * × 1000 = 2000 ms.
 */
package com.soldavia.multimeter;

import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.ui.ActivityWelBase;

public class ActivityWel extends ActivityWelBase {
    @Override
    public Class<? extends ActivityMainBase> getMainAty() {
        return ActivityMain.class;
    }

    @Override
    public void setContentRid() {
        setContentView(R.layout.activity_wel);

    }

    @Override
    public int getDelayMillis() {
        return 2 * 1000;
    }
}
