/*
 * Main multimeter screen that fills in ActivityMainBase's hooks with views from the data-bound
 * activity_main layout, resource ids for the measurement menus and dialogs, and build-time
 * settings. setContentRid creates activityMainBinding, which the view getters read, so it must run
 * before them. Recording is started and stopped by clicking FragmentNum's record button. A
 * measurement-type change updates which footer controls show. Destroying this activity ends the
 * whole process.
 */
package com.soldavia.multimeter;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.soldavia.multimeter.databinding.ActivityMainBinding;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.ui.ActivityFirmwareUpdateBase;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.ui.ActivityWaveFileListBase;
import com.soldavia.multimeter.lib.ui.ActivityWaveSaveBase;
import com.soldavia.multimeter.lib.utils.UIHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;
import com.soldavia.multimeter.ui.frag.FragmentNum;

public class ActivityMain extends ActivityMainBase {
    /**
     * Assigned only in setContentRid; it stays null if binding fails there, because that exception
     * is caught and only printed.
     */
    ActivityMainBinding activityMainBinding;
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // System.exit runs after the base teardown, so the process ends along with any threads
        // still running.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setNetWorkStatus(int connStatus) {
        int txtID = 0;
        int color = 0;
        // Maps each of the three connection states to a label string and a text colour for the
        // header status text.
        switch (connStatus){
            case CONN_STATUS_UNCONN:

                txtID = R.string.connect_status_unconn;
                color = R.color.bg_status_unconn;
                break;

            case CONN_STATUS_CONNING:
                txtID = R.string.connect_status_conning;
                color = R.color.bg_status_conning;
                break;

            case CONN_STATUS_CONN:
                txtID = R.string.connect_status_conned;
                color = R.color.bg_status_conned;
                break;
        }

        activityMainBinding.llParentHeader.txtConnectStatus.setText(getString(txtID));
        // The colour resource id is resolved to an ARGB value first, because setTextColor expects
        // a colour value, not an id.
        activityMainBinding.llParentHeader.txtConnectStatus.setTextColor(getResources().getColor(color));
    }

    @Override
    public View getConnDeviceView() {
        return activityMainBinding.llParentHeader.llConnectStatus;
    }


    @Override
    public View getSaveWaveBtn() {
        return activityMainBinding.llParentFooter.btnSaveWave;
    }

    @Override
    public View getOpenWaveBtn() {
        return activityMainBinding.llParentFooter.btnOpenWave;
    }

    @Override
    public RadioButton getStyleNumBtn() {
        return activityMainBinding.llParentFooter.btnStyleNum;
    }

    @Override
    public RadioButton getStyleNumWaveBtn() {
        return activityMainBinding.llParentFooter.btnStyleNumWave;
    }

    @Override
    public RadioButton getStyleWaveBtn() {
        return activityMainBinding.llParentFooter.btnStyleWave;
    }


    @Override
    public View getMeasureTypeBtn() {
        return activityMainBinding.llParentHeader.btnMeasureType;
    }


    /**
     * Return this app's concrete subclasses of the library base activities.
     */
    @Override
    public Class<? extends ActivityWaveFileListBase> getWaveFileListAty() {
        return ActivityWaveFileList.class;
    }

    @Override
    public Class<? extends ActivityWaveSaveBase> getWaveSaveAty() {

        return ActivityWaveSave.class;
    }

    @Override
    public Class<? extends ActivityFirmwareUpdateBase> getFirmwaveAty() {
        return ActivityFirmwaveUpdate.class;
    }

    @Override
    public void switchMeasureType(int measureType) {
        // showWave and isOpenWave decide footer visibility. Example: showWave true and isOpenWave
        // false shows the style group, the open button and the save button. With showWave false,
        // the group and open button become INVISIBLE, keeping their space, and save becomes GONE.
        boolean showWave = isShowWaveView();
        Loger.i("switchMeasureType:" + measureType + " showWave:" + showWave + " isOpenWave:" +isOpenWave);
        activityMainBinding.llParentFooter.rgDataStyle.setVisibility(showWave ? View.VISIBLE : View.INVISIBLE);
        activityMainBinding.llParentFooter.btnOpenWave.setVisibility(showWave ? View.VISIBLE: View.INVISIBLE);
        Loger.i("switchMeasureType:" +measureType + " showWave22:" + (!isOpenWave && showWave));
        activityMainBinding.llParentFooter.btnSaveWave.setVisibility(!isOpenWave && showWave ? View.VISIBLE : View.GONE);
        Loger.i("switchMeasureType:" +measureType +" isOpenWave:" + isOpenWave + " showWave:" + showWave);
        // Requires a FragmentNum attached under getFragmentNum(); any other fragment type fails
        // the cast.
        FragmentNum fragmentNum = (FragmentNum) getSupportFragmentManager().findFragmentById(getFragmentNum());
        fragmentNum.switchShowMaxMeasureText(showWave);

        // With no wave open, a false showWave turns the open button GONE instead of the INVISIBLE
        // set above, and the button reads "open". With a wave open, its visibility is left alone
        // and it reads "exit".
        if (!isOpenWave){
            getOpenWaveBtn().setVisibility(isOpenWave || !showWave ? View.GONE: View.VISIBLE);
            ((Button) getOpenWaveBtn()).setText(getString(R.string.open_wave));
        }else{
            ((Button) getOpenWaveBtn()).setText(getString(R.string.exit_wave));
        }


    }


    @Override
    public View getConnDeviceDialog() {
        // Inflated with a null parent, so the root's layout parameters are not applied; width and
        // height come from the two getters below.
        return getLayoutInflater().inflate(R.layout.dialog_init, null);
    }

    @Override
    public int getConnDeviceDialogW() {
        // getDimension gives pixels as a float; the cast drops the fraction, e.g. 412.5 becomes
        // 412.
        return (int) getResources().getDimension(R.dimen.dialog_w_conn_device);
    }

    @Override
    public int getConnDeviceDialogH() {
        return (int) getResources().getDimension(R.dimen.dialog_h_conn_device);
    }

    @Override
    public View getSaveWaveDialog() {
        return getLayoutInflater().inflate(R.layout.dialog_save_wave, null);
    }


    @Override
    public int getSaveWaveDialogW() {
        return (int) getResources().getDimension(R.dimen.dialog_w);
    }

    @Override
    public int getSaveWaveDialogH() {
        return (int) getResources().getDimension(R.dimen.dialog_h);
    }

    @Override
    public WaveDataCenter.IDataChangAction[] getIDataAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return new WaveDataCenter.IDataChangAction[]{(WaveDataCenter.IDataChangAction) fragmentManager.findFragmentById(R.id.frag_num),
                (WaveDataCenter.IDataChangAction)fragmentManager.findFragmentById(R.id.frag_wave_both),
                (WaveDataCenter.IDataChangAction) fragmentManager.findFragmentById(R.id.frag_wave)};
    }

    @Override
    public View[] getMeasureDropDownListChildRid() {
        return new View[]{activityMainBinding.llParentHeader.btnMeasureType.name, activityMainBinding.llParentHeader.btnMeasureType.img_left};
    }


    @Override
    public int[] getMeasurePopItemSelected() {
        return new int[]{R.drawable.bg_item_selected_un, R.drawable.bg_item_selected_top, R.drawable.bg_item_selected, R.drawable.bg_item_selected_bottom};
    }

    @Override
    public int[] getMeasureIconWithValue() {
        return new int []{};
    }


    @Override
    public int[] getMeasureIconWithDropDown() {
        // Same eight-entry order as getMeasureIconWithFrag and getMeasurePopWindBtns: index i in
        // each is the same measurement. A new mode must be inserted at the same position in all
        // three.
        return new int[]{
                R.mipmap.ac_voltage, // "ACV"
                R.mipmap.ac_current, // "ACA"
                R.mipmap.dc_voltage, // "DCV"
                R.mipmap.direct_current, // "DCA"
                R.mipmap.resistance_black,
                R.mipmap.diode,// "DIODE"
                R.mipmap.onoff,// "OnOff"
                R.mipmap.capacity, // "Cap."
        };
    }

    @Override
    public int[] getMeasureIconWithFrag() {
        return new int[]{
                R.mipmap.ac_voltage_white, // "ACV"
                R.mipmap.ac_current_white, // "ACA"
                R.mipmap.dc_voltage_white, // "DCV"
                R.mipmap.direct_current_white, // "DCA"
                R.mipmap.resistance_white,
                R.mipmap.diode_white,// "DIODE"
                R.mipmap.onoff_white,// "OnOff"
                R.mipmap.capacity_white, // "Cap."
        };
    }

    @Override
    public int getMeasurePopWind() {
        return R.layout.pop_wind_menu;
    }

    @Override
    public int getMeasurePopWindChild() {
        return R.layout.pop_wind_menu_small;
    }

    @Override
    public int getMeasurePopWindChildLocation() {
        return RIGHT;
    }

    @Override
    public int[] getMeasurePopWindBtns() {
        return new int[]{
                R.id.btn_measure_ac_voltage, // "ACV"
                R.id.btn_measure_ac_current, // "ACA"
                R.id.btn_measure_dc_voltage, // "DCV"
                R.id.btn_measure_direct_current, // "DCA"
                R.id.btn_measure_resistance,
                R.id.btn_measure_diode,// "DIODE"
                R.id.btn_measure_OnOff,// "OnOff"
                R.id.btn_measure_capacity, // "Cap."
        };
    }

    @Override
    public int[] getMeasurePopWindChildBtns() {
        return new int[]{R.id.btn_child1, R.id.btn_child2, R.id.btn_child3};
    }

    @Override
    public int getFragmentNum() {
        return R.id.frag_num;
    }

    @Override
    public int getFragmentWave() {
        return R.id.frag_wave;
    }

    @Override
    public int[] getFragmentWaveBoth() {
        return new int[]{R.id.frag_wave_both};
    }

    @Override
    public void stopDrawWave() {
        FragmentNum fragmentNum = (FragmentNum) getSupportFragmentManager().findFragmentById(getFragmentNum());
        // The record button toggles on every click, so this state check keeps a stop request from
        // starting a recording instead.
        if(fragmentNum.btnRecord.isRecord()){
            fragmentNum.btnRecord.callOnClick();
        }
    }


    @Override
    public void beginGetWave() {
        FragmentNum fragmentNum = (FragmentNum) getSupportFragmentManager().findFragmentById(getFragmentNum());
        // Same guard in reverse: a click happens only when not recording, so repeated calls start
        // it once.
        if(!fragmentNum.btnRecord.isRecord()){
            fragmentNum.btnRecord.callOnClick();
        }
    }

    @Override
    public void setSaveWaveShow(boolean show) {

    }


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentRid() {

        try {
            // Publishes the build-time access-point name through the static Consts field; this
            // happens even if the binding below then fails.
            Consts.DEVICE_AP_SSID = BuildConfig.AP_SSID;
           // Sets the layout and returns its binding in one call; every view getter here reads
           // this field.
           activityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
            // The label is "V" plus the version name, e.g. 2.0 gives "V2.0".
            activityMainBinding.llParentFooter.txtVersion.setText("V" + UIHelper.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getFirmwaveUrl() {
        // The stored FIRMWARE_URI preference is used if present, otherwise the build default, and
        // it is split on commas. For example "a,b" gives two entries, and a string without a comma
        // gives one.
        return  sp.get("FIRMWARE_URI", BuildConfig.FirmwaveUpdateUri).split(",");
    }

    @Override
    public String[] getFirmwaveSaveName() {
        // Comma-separated build value, split the same way as getFirmwaveUrl.
        return BuildConfig.FirmwaveSaveName.split(",");
    }

    @Override
    public int USBVID() {
        return BuildConfig.USBVID;
    }

    /**
     * These dialog ids match the ones ActivityWaveSave returns for the same inputs and buttons.
     */
    @Override
    public int getSaveWaveDialogInputName() {
        return R.id.inputName;
    }

    @Override
    public int getSaveWaveDialogInputRemark() {
        return R.id.inputRemark;
    }

    @Override
    public int getSaveWaveDialogBtnCancel() {
        return R.id.btn_cancel;
    }

    @Override
    public int getSaveWaveDialogBtnOk() {
        return R.id.btn_save;
    }

    @Override
    public int getFirmwaveReqCode() {
        // Build-time request code, then the names of the download URI and version fields.
        return BuildConfig.FirmwaveReqCode;
    }

    @Override
    public String getFirmwaveDownloadUriField() {
        return BuildConfig.FirmwaveDownloadUriField;
    }

    @Override
    public String getFirmwaveDownloadVersionField() {
        return BuildConfig.FirmwaveDownloadVersionField;
    }

    @Override
    public int getConnDeviceDialogImgView() {
        return R.id.img;
    }
}
