/*
 * Lets the user name a captured waveform and save it to the database, or rename a saved one.
 * onCreate reads an id, name and remark from the intent, and an id above 0 switches to edit mode.
 * The save button and the Done key on the remark field both call the static saveWave. saveWave
 * validates the name, then either updates name and remark or inserts a new WaveFile. A new
 * WaveFile holds the readings and statistics taken from the WaveDataCenter singleton. On success
 * the screen closes, and an edit also returns RESULT_OK.
 */
package com.soldavia.multimeter.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldavia.io.socket.Logger;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.app.ActivityBase;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.data.WaveFile;
import com.soldavia.multimeter.lib.db.AppDatabase;
import com.soldavia.multimeter.lib.utils.DbHelper;
import com.soldavia.multimeter.lib.utils.SoftKeyboardHelper;
import com.soldavia.multimeter.lib.utils.ToastHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ActivityWaveSaveBase extends ActivityBase {

    EditText inputName;
    EditText inputRemark;
    AppDatabase db;
    /**
     * -1 means a new save; a value above 0 is the id of the file being edited.
     */
    int waveId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DbHelper.getDb(this);

        inputName = findViewById(getRidInputName());
        inputRemark = findViewById(getRidInputRemark());

        // Only an id above 0 pre-fills the fields and retitles the screen as an edit.
        if ((waveId = getIntent().getIntExtra(Consts.I_K_1, -1)) > 0) {
            inputName.setText(getIntent().getStringExtra(Consts.I_K_2));
            inputRemark.setText(getIntent().getStringExtra(Consts.I_K_3));
            getViewTitle().setText(getString(R.string.edit));
        }

        inputRemark.setOnEditorActionListener((v, actionId, event) -> {
            // Enter or Done hides the keyboard and saves; the action is consumed whatever the
            // outcome.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                SoftKeyboardHelper.hide(v);
                if (saveWave(db, this, inputName, inputRemark, waveId)) {
                    if (waveId > 0) setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
            return true;
        });

        Button btn_cancel = findViewById(getRidBtnCancel());
        btn_cancel.setOnClickListener(v -> {
            this.finish();
        });

        Button btn_save = findViewById(getRidBtnSave());
        btn_save.setOnClickListener(v -> {
            if (!saveWave(db, this, inputName, inputRemark, waveId)) return;

            // Closes 100 ms after a successful save; only an edit sets RESULT_OK, which makes the
            // list reload.
            btn_save.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waveId > 0) {
                        setResult(Activity.RESULT_OK);
                    }
                    ActivityWaveSaveBase.this.finish();
                }
            }, 100);
        });
    }

    /**
     * 保存波形数据
     *
     * @param db
     * @param inputName
     * @param inputRemark
     */
    public static boolean saveWave(AppDatabase db, Context cnt, EditText inputName, EditText inputRemark) {
        // New-save form: id -1 runs the duplicate-name check against all files and stores the
        // current data.
        return saveWave(db, cnt, inputName, inputRemark, -1);
    }

    /**
     * 保存波形数据
     *
     * @param db
     * @param inputName
     * @param inputRemark
     * @param waveId
     */
    public static boolean saveWave(AppDatabase db, Context cnt, EditText inputName, EditText inputRemark, int waveId) {
        String name = inputName.getText().toString();
        String remark = inputRemark.getText().toString();

        Logger.e("name:" + name + " waveId:" + waveId);

        if (TextUtils.isEmpty(name)) {
            ToastHelper.shortToast(cnt, cnt.getString(R.string.file_name_isempty));
            return false;
        }

        if (db == null) {
            db = DbHelper.getDb(cnt);
        }

        List<WaveFile> list;
        // For an edit, the lookup passes the file's own id so that keeping its current name is not
        // reported as a duplicate.
        if (waveId == -1) {
            list = db.waveFileDao().theSame(name);
        } else {
            list = db.waveFileDao().theSameUpdate(name, waveId);
        }

        Logger.e("name:" + name + " waveId22:" + (list != null && list.size() > 0));
        if (list != null && list.size() > 0) {
            ToastHelper.shortToast(cnt, cnt.getString(R.string.file_name_same));
            return false;
        }

        // A new save needs at least one received reading.
        if (waveId == -1 && WaveDataCenter.getInstance().getData().size() == 0) {
            ToastHelper.shortToast(cnt, cnt.getString(R.string.no_receive_data));
            return false;
        }

        // Rejects saving data that was itself loaded from a saved file; edits only change name and
        // remark.
        if (waveId == -1 && WaveDataCenter.getInstance().isFromFile()) {
            ToastHelper.shortToast(cnt, "当前数据来自己保存波形，无需再保存");
            return false;
        }

        // Rejects spaces, underscores, most ASCII punctuation, full-width Chinese punctuation,
        // newlines, returns and tabs. For example, "wave 1" fails on the space, while "wave-1"
        // passes because the ASCII hyphen is not in the set.
        Pattern compile = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t");
        if (compile.matcher(name).find()) {
            ToastHelper.shortToast(cnt, cnt.getString(R.string.file_name_no_right));
            return false;
        }


        if (db == null) {
            db = DbHelper.getDb(cnt);
        }
        // An edit changes only name and remark; the stored readings stay as they were.
        if (waveId > 0) {
            db.waveFileDao().updateField(name, remark, waveId);
            ToastHelper.shortToast(cnt, cnt.getString(R.string.edit_success));
            return true;
        }

        WaveFile item = new WaveFile();
        item.name = name;
        item.remark = remark;
        // Day-only date string; the list screen groups files under a header per distinct value.
        item.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Snapshot of the current readings as a string, plus their statistics, taken at save time.
        item.cnt = WaveDataCenter.getInstance().getDataWithStr();
        item.type = WaveDataCenter.getInstance().getMeasureType();
        item.max = WaveDataCenter.getInstance().getMax();
        item.min = WaveDataCenter.getInstance().getMin();
        item.avg = WaveDataCenter.getInstance().getAvg();
        item.peak = WaveDataCenter.getInstance().getPeak2Peak();
        item.type = WaveDataCenter.getInstance().getMeasureType();
        db.waveFileDao().insertAll(item);

        Loger.i("waveUtil save---->:" + WaveDataCenter.getInstance().getData().size() + " item.avg:" + item.avg);
        Loger.i("waveUtil save---->:" + item);
        ToastHelper.shortToast(cnt, cnt.getString(R.string.save_wave_file_success));

        return true;
    }

    public abstract int getRidInputName();

    public abstract int getRidInputRemark();

    public abstract int getRidBtnSave();

    public abstract int getRidBtnCancel();

    public abstract TextView getViewTitle();
}
