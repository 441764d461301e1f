/*
 * Lists saved waveform files from the database in a grid, ten per page, with a full-width date
 * header before each new day. A tap returns the chosen file to the caller, and a long press opens
 * the save screen to rename it. In edit mode files can be selected one by one or all at once and
 * then deleted. loadData carries the last header date in days and the page in pageIndex, and
 * chooseArray maps adapter positions to file ids for deletion. Deleting or a successful edit
 * reloads from page 1 with days reset. Subclasses supply the views, layout ids and column count.
 */
package com.soldavia.multimeter.lib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.app.ActivityBase;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.data.WaveFile;
import com.soldavia.multimeter.lib.db.AppDatabase;
import com.soldavia.multimeter.lib.interf.IAction;
import com.soldavia.multimeter.lib.ui.adapter.WaveFileAdapter;
import com.soldavia.multimeter.lib.utils.DbHelper;
import com.soldavia.multimeter.lib.utils.DialogHelper;
import com.soldavia.multimeter.lib.utils.ToastHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class ActivityWaveFileListBase extends ActivityBase implements View.OnClickListener {

    protected SmartRefreshLayout ref;
    protected RecyclerView rv;
    WaveFileAdapter adapter;
    protected GridLayoutManager gll;
    /**
     * Replaced by getSpan() in onCreate; header rows take all SPAN columns, file rows one.
     */
    protected int SPAN = 5;
    /**
     * One-based page number; loadData turns it into the query offset.
     */
    protected int pageIndex = 1;
    /**
     * Rows shown per page; loadData asks for one more to learn whether another page exists.
     */
    protected static final int PAGE_COUNT = 10;
    /**
     * Rewritten by every loadData call and used to enable or end load-more.
     */
    protected boolean hasMore = true;
    /**
     * Request code for the edit screen; onActivityResult reloads the list when it returns
     * RESULT_OK.
     */
    protected static final int REQ_CODE = 18;

    protected boolean isEdit = false;// 是否是编辑模型，默认不是
    View btnEdit, btnChooseAll, btnDel, btnCancel;

    protected AppDatabase db;
    /**
     * Date of the last header inserted; kept across pages so a day spanning two pages gets one
     * header, and reset to "" before every reload from page 1.
     */
    protected String days = "";
    /**
     * Key is the adapter position of a selected file, value its database id; created lazily by
     * setItemChoose or the Edit button.
     */
    SparseIntArray chooseArray;
    protected boolean chooseAll = false;
    /**
     * Read from the I_K_1 extra that launch() sets, and resolved with Class.forName when a file is
     * opened for editing.
     */
    protected String saveClassName;// 要传入SaveActivity的activity

    /**
     * Starts the list for a result and hands it the save screen's class name, which is later used
     * to open files for editing.
     */
    public static void launch(Activity cnt, Class<? extends ActivityWaveFileListBase> aty, Class<? extends ActivityWaveSaveBase> saveAty, int req_code) {
        cnt.startActivityForResult(new Intent(cnt, aty).putExtra(Consts.I_K_1, saveAty.getName()), req_code);
    }

    /**
     * Opens the save screen in edit mode with id, name and remark, and consumes the long press so
     * that no click follows it. A title row leaves it unconsumed.
     */
    protected boolean gotoEditAty(WaveFile orderItem) {
        if (orderItem.isTitle) return false;// 标题项不可编辑
        try {
            // If the class name cannot be resolved, the trace is printed and the long press is
            // still consumed.
            Intent itn = new Intent(this, Class.forName(saveClassName));
            // These three keys are the ones the save screen reads; an id above 0 puts it in edit
            // mode.
            itn.putExtra(Consts.I_K_1, orderItem.id);
            itn.putExtra(Consts.I_K_2, orderItem.name);
            itn.putExtra(Consts.I_K_3, orderItem.remark);
            startActivityForResult(itn, REQ_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void chooseItem(WaveFile orderItem) {
        if (isEdit) return;// 只有选择状态才可以点击

        if (orderItem.isTitle) return;
        Intent itn = new Intent();
        // The whole WaveFile goes back to the caller under I_K with RESULT_OK, and the list
        // closes.
        itn.putExtra(Consts.I_K, orderItem);
        setResult(Activity.RESULT_OK, itn);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DbHelper.getDb(this);

        // Read before the useBase check so a subclass that builds its own list still has the save
        // screen's name.
        saveClassName = getIntent().getStringExtra(Consts.I_K_1);

        if (!useBase()) {
            // When a subclass opts out, adapter, ref, rv and the buttons stay null.
            return;
        }

        // pageIndex is 1 here, so the adapter starts with the first page and its date headers.
        adapter = new WaveFileAdapter(loadData(), getRidHeader(), getRidItem(), getRidItemName(),
                getRidItemRemark(), getRidItemImg());
        ref = getSmartRefresh();
        // hasMore was just set by the first loadData; pull-to-refresh stays off and only load-more
        // is used.
        ref.setEnableLoadMore(hasMore);
        ref.setEnableRefresh(false);
        ref.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before loading so the offset advances, e.g. page 2 reads from row
                // 10.
                pageIndex++;
                adapter.addData(loadData());
                if (!hasMore) {
                    // Marks the end of the list so load-more stops firing.
                    ref.finishLoadMoreWithNoMoreData();// 没有新数据
                }
                ref.finishLoadMore();
            }
        });

        SPAN = getSpan();
        gll = new GridLayoutManager(this, SPAN);
        // Headers fill a whole row and files one cell each, so with SPAN 5 a day shows its header
        // and then rows of up to five files.
        gll.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    WaveFile item = adapter.getData().get(position);
                    if (item.isTitle) return SPAN;
                }
                return 1;
            }
        });

        rv = getRecyclerView();
        rv.setLayoutManager(gll);
        rv.setAdapter(adapter);
        // Ignored in edit mode and on headers; see chooseItem.
        adapter.setOnItemClickListener((adp, view, i) -> chooseItem((WaveFile) adp.getData().get(i)));// 选中
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adp, View view, int position) {
                return gotoEditAty((WaveFile) adp.getData().get(position));
            }
        });

        // Only a click on the image view toggles selection, and the selection is stored under the
        // row's current adapter position.
        adapter.setOnItemChildClickListener((adp, view, i) -> {
            WaveFile item = adapter.getData().get(i);
            if (view.getId() == getRidItemImg()) {
                item.selected = !item.selected;
                if (item.selected) {
                    chooseArray.put(i, item.id);
                } else {
                    chooseArray.delete(i);
                }
                adapter.notifyItemChanged(i);
            }
        });

        // Any of these may be null when the layout lacks that button; listeners go only to the
        // buttons that exist.
        btnEdit = getBtnEdit();
        btnChooseAll = getBtnChooseAll();
        btnDel = getBtnDel();
        btnCancel = getBtnCancel();

        if (btnEdit != null) {
            btnEdit.setOnClickListener(this);
        }
        if (btnChooseAll != null) {
            btnChooseAll.setOnClickListener(this);
        }
        if (btnDel != null) {
            btnDel.setOnClickListener(this);
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
        }
    }

    /**
     * Reads the current page, trims it to PAGE_COUNT rows and inserts date headers, marking new
     * rows selected while choose-all is on.
     */
    private List<WaveFile> loadData() {
        int offset = (pageIndex - 1) * PAGE_COUNT;
        // Page 1 asks for 11 rows from offset 0; if all 11 come back there is another page.
        List<WaveFile> datas = db.waveFileDao().getAll(PAGE_COUNT + 1, offset);// 获取最大11个
        hasMore = datas.size() >= (PAGE_COUNT + 1);
        if (datas.size() == PAGE_COUNT + 1) {
            // The extra row is dropped here and will come back as the first row of the next page.
            datas.remove(PAGE_COUNT);// 删除最后一个
        }
        // A later page keeps the choices made so far; its rows' keys follow the rows already shown.
        int base = pageIndex > 1 ? adapter.getData().size() : 0;
        for (int i = 0; i < datas.size(); i++) {
            // When the date changes, a header goes in at i and the file moves to i + 1. The i++
            // then skips past that file. Example: days is "" and the page is [A(d1), B(d1)]. A
            // gets a header, its selection key is base + 1, and i becomes 1. The loop moves on to
            // B at i = 2, which has the same day, so its key is base + 2.
            if (!days.equals(datas.get(i).time)) {
                days = datas.get(i).time;
                if (chooseAll) setItemChoose(datas.get(i), base + i + 1);
                WaveFile title = new WaveFile();
                title.isTitle = true;
                title.name = days;
                datas.add(i, title);
                i++;
            } else {
                if (chooseAll) setItemChoose(datas.get(i), base + i);
            }
        }
        Loger.i("datas>> length:" + datas.size() + " hasMore:" + hasMore);
        return datas;
    }

    /**
     * 对选择标志进行设置，用于点击“全选”时
     *
     * @param item
     * @param pos
     */
    protected void setItemChoose(WaveFile item, int pos) {
        if (chooseArray == null) {
            chooseArray = new SparseIntArray();
        }
        if (chooseAll) {
            if (!item.selected && !item.isTitle && !item.isTimeLine) {
                chooseArray.put(pos, item.id);
                Loger.i("chooseArray.size(): add:" + pos + " item.id:" + item.id);
            }
            item.selected = true;
        } else {
            if (item.selected && !item.isTitle && !item.isTimeLine) {
                item.selected = false;
            }
            // 移除已添加项，直接将数据清空
            chooseArray.clear();
        }
    }

    /**
     * Builds a sample row named after its position and dated one day further back for every 7
     * positions, e.g. position 15 is dated 2 days ago.
     */
    private WaveFile getItem(int position) {
        WaveFile item = new WaveFile();
        item.name = "波形文件测试" + position;
        item.remark = item.name + "  remark";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -(position / 7));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        item.time = sdf.format(calendar.getTime());
        return item;
    }

    /**
     * okAction runs on confirm with the dialog, and it must dismiss that dialog itself.
     */
    public void showDelDialog(IAction<Dialog> okAction) {
        DialogHelper.showDialog(this, getString(R.string.tips), getString(R.string.confirm_del_data),
                getString(R.string.del), getString(R.string.cancel), okAction);
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener must be a Button, or this cast throws.
        Button btn = (Button) v;
        // Edit: switches the adapter into edit mode and swaps the Edit button for Choose-all,
        // Cancel and Delete.
        if (btnEdit != null && btn.getId() == btnEdit.getId()) {
            if (chooseArray == null) {
                chooseArray = new SparseIntArray();
            }
            isEdit = true;
            reflashAdapter();
            btnEdit.setVisibility(View.GONE);
            if (btnChooseAll != null) {
                btnChooseAll.setVisibility(View.VISIBLE);
            }
            if (btnCancel != null) {
                btnCancel.setVisibility(View.VISIBLE);
            }
            if (btnDel != null) {
                btnDel.setVisibility(View.VISIBLE);
            }
        } else if (btnCancel != null && btn.getId() == btnCancel.getId()) {
            // Cancel: with chooseAll off, setItemChoose on each row clears every selected flag and
            // empties chooseArray.
            isEdit = false;
            chooseAll = false;
            for (int i = 0, len = adapter.getData().size(); i < len; i++) {
                setItemChoose(adapter.getData().get(i), i);
            }
            if (btnChooseAll != null) {
                ((Button) btnChooseAll).setText(getString(R.string.choose_all));
            }
            reflashAdapter();
            btnEdit.setVisibility(View.VISIBLE);
            if (btnChooseAll != null) {
                btnChooseAll.setVisibility(View.GONE);
            }
            if (btnCancel != null) {
                btnCancel.setVisibility(View.GONE);
            }
            if (btnDel != null) {
                btnDel.setVisibility(View.GONE);
            }
        } else if (btnDel != null && btn.getId() == btnDel.getId()) {
            if (adapter == null) {
                return;
            }
            // A delete with nothing selected only shows a toast.
            if (chooseArray.size() == 0) {
                ToastHelper.shortToast(this, getString(R.string.input_data));
                return;
            }

            // Runs on confirm. For each selected id it removes the matching rows from the adapter
            // list and collects the ids. It then deletes those ids from the database and reloads
            // from page 1.
            showDelDialog((Dialog d) -> {
                int ids[] = new int[chooseArray.size()];
                Loger.i("chooseArray.size():" + chooseArray.size());
                for (int i = 0, len = chooseArray.size(); i < len; i++) {
                    int key = chooseArray.keyAt(i);
                    int id = chooseArray.valueAt(i);
                    Loger.i("chooseArray.size(): key:" + key + " i:" + i + " value:" + id);
                    for (int j = 0; j < adapter.getData().size(); j++) {
                        WaveFile item = adapter.getItem(j);
                        if (item.id == id) {
                            adapter.getData().remove(j);
                        }
                    }
                    ids[i] = id;
                }
                Loger.i("chooseArray.size(): ids:" + ids);
                db.waveFileDao().deleteByIds(ids);// 数据库删除
                ToastHelper.shortToast(this, getString(R.string.del_success));
                chooseAll = false;
                chooseArray.clear();
                // pageIndex and days must be reset before loadData, or the reload would read the
                // wrong offset and skip the first date header.
                pageIndex = 1;
                days = "";
                adapter.setNewInstance(loadData());
                ref.setEnableLoadMore(hasMore);
                d.dismiss();
            });


        } else if (btnChooseAll != null && btn.getId() == btnChooseAll.getId()) {
            // btn_all
            boolean isClickAll = ((Button) btnChooseAll).getText().toString().equals(getString(R.string.choose_all));
            ((Button) btnChooseAll).setText(getString(isClickAll ? R.string.choose_cancle_all : R.string.choose_all));
            chooseAll = isClickAll;

            // Covers loaded rows only; rows loaded later are selected inside loadData while
            // chooseAll stays true.
            for (int i = 0, len = adapter.getData().size(); i < len; i++) {
                setItemChoose(adapter.getData().get(i), i);
            }

            adapter.notifyDataSetChanged();// 修改adapter 图标状态
        }
    }

    /**
     * 刷新adapter
     * 非编辑状态恢复不可更改
     */
    private void reflashAdapter() {
        // Passes the edit flag to the adapter, then redraws every row.
        adapter.setModel(isEdit);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The save screen returns RESULT_OK only after an edit, so a rename reloads the list from
        // page 1.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            // 重新加载
            pageIndex = 1;
            if (adapter != null) {
                days = "";
                adapter.setNewInstance(loadData());
            }

            if (ref != null) {
                ref.setEnableLoadMore(hasMore);
            }
        }
    }

    /**
     * Subclasses supply these views and layout ids; the ids are passed to WaveFileAdapter.
     */
    public abstract SmartRefreshLayout getSmartRefresh();

    public abstract RecyclerView getRecyclerView();

    public abstract View getBtnEdit();

    public abstract View getBtnChooseAll();

    public abstract View getBtnDel();

    public abstract View getBtnCancel();

    public abstract int getRidItem();

    public abstract int getRidItemName();

    public abstract int getRidItemRemark();

    public abstract int getRidHeader();

    /**
     * Also the view id whose child click toggles a row's selection.
     */
    public abstract int getRidItemImg();

    /**
     * Returning false skips all list setup in onCreate.
     */
    public boolean useBase() {
        return true;
    }

    /**
     * Number of grid columns; header rows span all of them.
     */
    public abstract int getSpan();

    @Override
    public abstract void setContentRid();
}
