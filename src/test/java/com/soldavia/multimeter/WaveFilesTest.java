package com.soldavia.multimeter;

import static com.soldavia.multimeter.MeterTestBase.idle;
import static com.soldavia.multimeter.MeterTestBase.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldavia.multimeter.lib.data.WaveFile;
import com.soldavia.multimeter.lib.db.WaveFileDao;
import com.soldavia.multimeter.lib.utils.DbHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 10 to 14 and 18: saving, listing, opening, editing and deleting waves through the screens. */
@RunWith(RobolectricTestRunner.class)
public class WaveFilesTest {
    WaveFileDao dao;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        WaveDataCenter.getInstance().release();
        dao = DbHelper.getDb(RuntimeEnvironment.getApplication()).waveFileDao();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, String name, String remark) {
        ((EditText) a.findViewById(R.id.inputName)).setText(name);
        ((EditText) a.findViewById(R.id.inputRemark)).setText(remark);
    }

    /** Readings as the meter link hands them on: DC V (type 6) + text; the first after a reset is dropped. */
    static void read(ActivityMain main, String... texts) {
        for (String t : texts) {
            byte[] b = ("\u0006" + t).getBytes();
            main.OnResult((byte) 0, (byte) 0xAB, b);
        }
    }

    static ActivityMain main() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(200);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request
        return main;
    }

    /** Files w1..wn (ids in order): w1..w{old} dated 2024-01-01, the rest 2024-01-02. */
    static void files(WaveFileDao dao, int n, int old) {
        for (int i = 1; i <= n; i++) {
            WaveFile f = new WaveFile();
            f.name = "w" + i;
            f.remark = "r" + i;
            f.time = i <= old ? "2024-01-01" : "2024-01-02";
            f.cnt = "1000.0,2500.0,1500.0";
            f.max = 2500;
            f.min = 1000;
            f.avg = 1666;
            f.peak = 1500;
            f.type = 6;
            dao.insertAll(f);
        }
    }

    static ActivityWaveFileList openList(ActivityMain main) {
        main.getOpenWaveBtn().performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityWaveFileList.class.getName(), started.getComponent().getClassName());
        ActivityWaveFileList list = Robolectric.buildActivity(ActivityWaveFileList.class, started).setup().get();
        idle(100);
        return list;
    }

    @SuppressWarnings("unchecked")
    static List<WaveFile> rows(Activity list) {
        return ((BaseQuickAdapter<WaveFile, ?>) ((RecyclerView) list.findViewById(R.id.rv)).getAdapter()).getData();
    }

    /** The list as a user reads it: "#date" for a title row, then the file names. */
    static String names(Activity list) {
        StringBuilder b = new StringBuilder();
        for (WaveFile f : rows(list)) b.append(f.isTitle ? " #" : " ").append(f.name);
        return b.toString().trim();
    }

    static View row(Activity list, int pos) {
        RecyclerView rv = list.findViewById(R.id.rv);
        rv.scrollToPosition(pos);
        idle(10);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void scrollToEnd(Activity list) {
        ((RecyclerView) list.findViewById(R.id.rv)).scrollBy(0, 100000);
        idle(100);
    }

    static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        idle(10);
    }

    @Test
    public void saveButtonStoresTheReadings() {
        ActivityMain main = main();
        main.getSaveWaveBtn().performClick();
        assertEquals("No data", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        read(main, "0V", "1.000V", "2.500V", "1.500V");
        main.getSaveWaveBtn().performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityWaveSave save = Robolectric.buildActivity(ActivityWaveSave.class, started).setup().get();
        type(save, "wave1", "first");
        save.findViewById(R.id.btn_save).performClick();
        assertEquals("Wave saved", toast());
        idle(150);
        assertTrue(save.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(main.isOpenSaveWaveFile);

        List<WaveFile> all = dao.getAll();
        assertEquals(1, all.size());
        WaveFile f = all.get(0);
        WaveDataCenter w = WaveDataCenter.getInstance();
        assertEquals("wave1 first 1000.0,2500.0,1500.0 6", f.name + " " + f.remark + " " + f.cnt + " " + f.type);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), f.time);
        assertEquals(2500, f.max, 0);
        assertEquals(1000, f.min, 0);
        assertEquals(w.getAvg(), f.avg, 0);
    }

    @Test
    public void saveScreenHidesTheKeyboardAndKeepsTheFieldsAboveIt() {
        ActivityWaveSave save = Robolectric.buildActivity(ActivityWaveSave.class).setup().get();
        idle(100);
        EditText name = save.findViewById(R.id.inputName);
        InputMethodManager imm = save.getSystemService(InputMethodManager.class);
        name.requestFocus();
        imm.showSoftInput(name, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        save.findViewById(R.id.ll).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The keyboard takes the lower half of the screen: the dialog moves up above it.
        View root = save.findViewById(R.id.ll), dialog = save.findViewById(R.id.dialog_parent);
        Display display = ShadowDisplay.getDefaultDisplay();
        int visible = display.getHeight() / 2;
        shadowOf(display).setHeight(visible);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        int[] at = new int[2];
        dialog.getLocationInWindow(at);
        assertTrue(root.getScrollY() > 0);
        assertEquals(visible, at[1] + dialog.getHeight());
        shadowOf(display).setHeight(visible * 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, root.getScrollY());
    }

    @Test
    public void openButtonListsFilesByDateTenAPage() {
        files(dao, 25, 5);
        ActivityWaveFileList list = openList(main());
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) list.findViewById(R.id.rv)).getLayoutManager();
        assertEquals(5, grid.getSpanCount());
        assertEquals(5, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // Pages 1 and 2 fill the screen; the date goes on across the page break with one title.
        assertEquals("#2024-01-02 w25 w24 w23 w22 w21 w20 w19 w18 w17 w16 w15 w14 w13 w12 w11 w10 w9 w8 w7 w6",
                names(list));
        scrollToEnd(list);
        String all = names(list);
        assertTrue(all, all.endsWith(" w6 #2024-01-01 w5 w4 w3 w2 w1"));
        scrollToEnd(list);
        assertEquals(all, names(list));
    }

    @Test
    public void tappingAFileShowsItOnTheMainScreenUntilExit() throws Exception {
        files(dao, 3, 1);
        ActivityMain main = main();
        ActivityWaveFileList list = openList(main);
        row(list, 2).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle(100);
        assertEquals("Opened wave w2", toast());
        assertEquals("Exit wave", text(main, R.id.btn_open_wave));
        assertEquals(View.GONE, main.getSaveWaveBtn().getVisibility());
        View num = main.getSupportFragmentManager().findFragmentById(R.id.frag_num).getView();
        assertEquals("2.5V", ((TextView) num.findViewById(R.id.txt_max_value)).getText().toString());
        assertEquals("1V", ((TextView) num.findViewById(R.id.txt_min_value)).getText().toString());
        assertTrue(WaveDataCenter.getInstance().isFromFile());
        assertEquals(3, WaveDataCenter.getInstance().getData().size());

        Thread.sleep(1001); // the open button ignores a second tap within a second
        main.getOpenWaveBtn().performClick();
        idle(100);
        assertEquals("Open wave", text(main, R.id.btn_open_wave));
        assertEquals(View.VISIBLE, main.getSaveWaveBtn().getVisibility());
        assertFalse(WaveDataCenter.getInstance().isFromFile());
        assertEquals(0, WaveDataCenter.getInstance().getData().size());
    }

    @Test
    public void longPressEditsNameAndRemark() {
        files(dao, 3, 1);
        ActivityWaveFileList list = openList(main());
        assertTrue("the long press is consumed, no click follows", row(list, 1).performLongClick());
        assertFalse(list.isFinishing());
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityWaveSave save = Robolectric.buildActivity(ActivityWaveSave.class, edit).setup().get();
        assertEquals("Edit", text(save, R.id.txtTitle));
        assertEquals("w3 r3", text(save, R.id.inputName) + " " + text(save, R.id.inputRemark));
        type(save, "renamed", "new remark");
        save.findViewById(R.id.btn_save).performClick();
        assertEquals("Saved changes", toast());
        idle(150);
        assertTrue(save.isFinishing());
        shadowOf(list).receiveResult(edit, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        idle(10);
        assertEquals("#2024-01-02 renamed w2 #2024-01-01 w1", names(list));
        WaveFile f = dao.getAll().get(0);
        assertEquals("renamed new remark 3", f.name + " " + f.remark + " " + dao.getAll().size());
    }

    @Test
    public void editModeDeletesChosenFiles() {
        files(dao, 4, 2);
        ActivityWaveFileList list = openList(main());
        list.findViewById(R.id.btn_edit).performClick();
        idle(10);
        assertEquals(View.GONE, list.findViewById(R.id.btn_edit).getVisibility());
        for (int id : new int[]{R.id.btn_choolseAll, R.id.btn_del, R.id.btn_cancel})
            assertEquals(View.VISIBLE, list.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_selected).getVisibility());

        list.findViewById(R.id.btn_del).performClick();
        assertEquals("Select files first", toast());
        assertEquals(4, dao.getAll().size());

        row(list, 1).findViewById(R.id.img_selected).performClick();
        row(list, 4).findViewById(R.id.img_selected).performClick();
        list.findViewById(R.id.btn_del).performClick();
        confirmDelete();
        assertEquals("Deleted", toast());
        assertEquals("#2024-01-02 w3 #2024-01-01 w1", names(list));
        assertEquals(2, dao.getAll().size());

        list.findViewById(R.id.btn_choolseAll).performClick();
        list.findViewById(R.id.btn_del).performClick();
        confirmDelete();
        assertEquals("", names(list));
        assertEquals(0, dao.getAll().size());

        list.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btn_del).getVisibility());
    }
}
