package com.soldavia.multimeter;

import static com.soldavia.multimeter.MeterTestBase.idle;
import static com.soldavia.multimeter.MeterTestBase.toast;
import static com.soldavia.multimeter.WaveFilesTest.confirmDelete;
import static com.soldavia.multimeter.WaveFilesTest.files;
import static com.soldavia.multimeter.WaveFilesTest.names;
import static com.soldavia.multimeter.WaveFilesTest.row;
import static com.soldavia.multimeter.WaveFilesTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.soldavia.multimeter.lib.data.WaveFile;
import com.soldavia.multimeter.lib.db.AppDatabase;
import com.soldavia.multimeter.lib.db.WaveFileDao;
import com.soldavia.multimeter.lib.ui.ActivityWaveFileListBase;
import com.soldavia.multimeter.lib.ui.ActivityWaveSaveBase;
import com.soldavia.multimeter.lib.utils.DbHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The rules under the wave-file jobs: the save checks, the list's paging and choosing, the DAO's queries. */
@RunWith(RobolectricTestRunner.class)
public class WaveFileRulesTest {
    Context cnt;
    AppDatabase db;
    WaveFileDao dao;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        WaveDataCenter.getInstance().release();
        cnt = RuntimeEnvironment.getApplication();
        db = DbHelper.getDb(cnt);
        dao = db.waveFileDao();
    }

    /** Two DC V readings into WaveDataCenter, as OnResult hands them on (the first is dropped). */
    static void readings() {
        for (String t : new String[]{"1.000V", "1.000V", "2.000V"}) WaveDataCenter.getInstance().fill(("\u0006" + t).getBytes());
    }

    boolean save(String name, int id) {
        EditText n = new EditText(cnt), r = new EditText(cnt);
        n.setText(name);
        r.setText("remark");
        return ActivityWaveSaveBase.saveWave(db, cnt, n, r, id);
    }

    void refused(String name, int id, String toast) {
        int before = dao.getAll().size();
        assertFalse(name, save(name, id));
        assertEquals(name, toast, toast());
        assertEquals(before, dao.getAll().size());
    }

    @Test
    public void saveWaveChecksEachGiveTheirToastAndStoreNothing() {
        refused("w9", -1, "No data received");
        readings();
        refused("", -1, "Enter a name");
        for (String bad : new String[]{"a b", "a_b", "a/b", "a.b", "a，b", "a\nb", "a（b）"})
            refused(bad, -1, "The name has invalid characters");
        assertTrue(save("w-1", -1));
        refused("w-1", -1, "A file with this name exists");

        // Edits need no readings, and the same-name check leaves the file itself out.
        files(dao, 2, 0);
        WaveDataCenter.getInstance().release();
        assertTrue(save("w1", 2));
        assertEquals("Saved changes", toast());
        assertEquals("w1 remark", dao.getAll().get(1).name + " " + dao.getAll().get(1).remark);
        refused("w2", 2, "A file with this name exists");

        WaveDataCenter.getInstance().fill(Arrays.asList(1f, 2f), 2, 1, 1.5f, 1, (byte) 6);
        refused("w9", -1, "当前数据来自己保存波形，无需再保存");
        assertTrue("an edit changes only name and remark", save("w2b", 2));
    }

    @Test
    public void doneKeyInEditModeUpdatesTheFileLikeTheSaveButton() {
        files(dao, 2, 0);
        readings();
        Intent edit = new Intent(cnt, ActivityWaveSave.class).putExtra("I_K_1", 1).putExtra("I_K_2", "w1").putExtra("I_K_3", "r1");
        ActivityWaveSave save = Robolectric.buildActivity(ActivityWaveSave.class, edit).setup().get();
        ((EditText) save.findViewById(R.id.inputName)).setText("renamed");
        ((EditText) save.findViewById(R.id.inputRemark)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(150);
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        List<WaveFile> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals("renamed", all.get(1).name);
    }

    @Test
    public void chooseAllCoversPagesLoadedLaterAndUnchosenFilesStay() {
        files(dao, 25, 5);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWaveFileListBase.launch(from, ActivityWaveFileList.class, ActivityWaveSave.class, 20);
        Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ActivityWaveFileList.class.getName(), open.getComponent().getClassName());
        ActivityWaveFileList list = Robolectric.buildActivity(ActivityWaveFileList.class, open).setup().get();
        idle(100);
        list.findViewById(R.id.btn_edit).performClick();
        list.findViewById(R.id.btn_choolseAll).performClick();
        list.findViewById(R.id.btn_choolseAll).performClick(); // choose none again
        list.findViewById(R.id.btn_del).performClick();
        assertEquals("Select files first", toast());

        list.findViewById(R.id.btn_choolseAll).performClick();
        scrollToEnd(list); // page 3, its own date, loads chosen
        assertTrue(names(list).endsWith("w6 #2024-01-01 w5 w4 w3 w2 w1"));
        assertTrue(row(list, 22).findViewById(R.id.img_selected).isSelected());
        row(list, 22).findViewById(R.id.img_selected).performClick(); // w5 unchosen
        list.findViewById(R.id.btn_del).performClick();
        confirmDelete();
        assertEquals("#2024-01-01 w5", names(list));
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void choicesStayWhenTheNextPageLoads() {
        files(dao, 60, 0);
        ActivityWaveFileList list = Robolectric.buildActivity(ActivityWaveFileList.class).setup().get();
        idle(100);
        list.findViewById(R.id.btn_edit).performClick();
        row(list, 1).findViewById(R.id.img_selected).performClick(); // w60
        int shown = names(list).length();
        scrollToEnd(list);
        assertTrue(names(list).length() > shown);
        list.findViewById(R.id.btn_del).performClick();
        confirmDelete();
        assertEquals(59, dao.getAll().size());
        assertEquals("w59", dao.getAll(1, 0).get(0).name);
    }

    @Test
    public void daoPagesNewestFirstChecksNamesAndDeletesByIds() {
        files(dao, 12, 0);
        assertEquals(ids(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2), idsOf(dao.getAll(11, 0)));
        assertEquals(ids(2, 1), idsOf(dao.getAll(11, 10)));
        assertEquals(ids(3), idsOf(dao.theSame("w3")));
        assertEquals(ids(), idsOf(dao.theSame("w")));
        assertEquals(ids(), idsOf(dao.theSameUpdate("w3", 3)));
        assertEquals(ids(3), idsOf(dao.theSameUpdate("w3", 4)));
        dao.deleteByIds(new int[]{2, 5, 12});
        assertEquals(ids(11, 10, 9, 8, 7, 6, 4, 3, 1), idsOf(dao.getAll()));
    }

    static List<Integer> ids(Integer... ids) {
        return Arrays.asList(ids);
    }

    static List<Integer> idsOf(List<WaveFile> files) {
        Integer[] ids = new Integer[files.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = files.get(i).id;
        return Arrays.asList(ids);
    }
}
