/*
 * Drives the app under Robolectric. Each test builds activities, advances the main looper with
 * idle from the shared test base, and then checks started intents, view texts and which fragments
 * are hidden. Before each test, setUp registers the process lifecycle initializer as a content
 * provider, so ProcessLifecycleOwner is set up as it would be at app start.
 */
package com.soldavia.multimeter;

import static com.soldavia.multimeter.MeterTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.soldavia.multimeter.lib.interf.IAction;
import com.soldavia.multimeter.lib.utils.AppHelper;
import com.soldavia.multimeter.ui.frag.FragmentNum;
import com.soldavia.multimeter.ui.frag.FragmentWave;
import com.soldavia.multimeter.ui.frag.FragmentWaveBoth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** Jobs 1 and 2: the splash opens the main screen, whose style buttons switch the fragments. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    @Test
    public void splashOpensMainScreenAfterTwoSeconds() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityWel wel = Robolectric.buildActivity(ActivityWel.class, launch).setup().get();
        // 1900 ms is just short of the two-second delay, so no activity has been started yet; the
        // next 200 ms crosses it.
        idle(1900);
        assertNull(shadowOf(wel).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(wel).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(wel.isFinishing());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle(200);
        // The header and footer texts are read only after 200 ms of idling, once the screen has
        // been set up.
        assertEquals("Unconnected", ((TextView) main.findViewById(R.id.txt_connect_status)).getText().toString());
        assertEquals("V1.54.029", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());
        // All three style fragments exist in the manager at once; which one shows is decided by
        // hiding the other two, as assertShown checks.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_num) instanceof FragmentNum);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_wave_both) instanceof FragmentWaveBoth);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_wave) instanceof FragmentWave);

        // The launcher opens a copy while the task runs: it finishes, the running screen keeps its callback.
        IAction<Boolean> callback = AppHelper.getApp(main).appForegroundCallback;
        ActivityController<ActivityMain> copy = Robolectric.buildActivity(ActivityMain.class, launch);
        // The copy is built as a non-root activity of the task, which is the case this check
        // covers.
        shadowOf(copy.get()).setIsTaskRoot(false);
        assertTrue(copy.create().get().isFinishing());
        // assertSame shows that creating the copy did not replace the running screen's foreground
        // callback.
        assertSame(callback, AppHelper.getApp(main).appForegroundCallback);
    }

    @Test
    public void styleButtonsSwitchFragmentsAndTheChoiceIsKept() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(200);
        main.getStyleNumBtn().performClick();
        idle(100);
        assertShown(main, R.id.frag_num);
        main.getStyleWaveBtn().performClick();
        idle(100);
        assertShown(main, R.id.frag_wave);
        main.getStyleNumWaveBtn().performClick();
        idle(100);
        assertShown(main, R.id.frag_wave_both);

        // A fresh main screen must come up with the last style chosen, so the choice outlives the
        // first activity.
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(200);
        assertShown(next, R.id.frag_wave_both);
        assertTrue(next.getStyleNumWaveBtn().isChecked());
    }

    @Test
    public void otherScreensOpen() {
        // Each screen only has to get through setup without finishing itself.
        assertFalse(Robolectric.buildActivity(ActivityWaveFileList.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ActivityWaveSave.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ActivityFirmwaveUpdate.class).setup().get().isFinishing());
    }

    /**
     * Passes only when the fragment with fragId is visible and the other two style fragments exist
     * but are hidden.
     */
    static void assertShown(ActivityMain main, int fragId) {
        for (int id : new int[]{R.id.frag_num, R.id.frag_wave, R.id.frag_wave_both}) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(id);
            // A missing fragment fails here, before its visibility is checked.
            assertNotNull(f);
            if (id == fragId) assertFalse(f.isHidden());
            else assertTrue(f.isHidden());
        }
    }
}
