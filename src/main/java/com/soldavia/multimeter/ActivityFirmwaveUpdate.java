/*
 * Supplies the firmware-update base activity with its layout and progress bar; getProgressBar
 * returns null until setContentRid has set that layout.
 */
package com.soldavia.multimeter;

import com.soldavia.multimeter.lib.ui.ActivityFirmwareUpdateBase;
import com.soldavia.multimeter.lib.view.TextProgressBar;

public class ActivityFirmwaveUpdate extends ActivityFirmwareUpdateBase {

    @Override
    public TextProgressBar getProgressBar() {
        return findViewById(R.id.progress_bar);
    }

    @Override
    public void setContentRid() {
        setContentView(R.layout.dialog_firmware_update);
    }
}
