/*
 * Keeps one process-wide buffer of multimeter readings. It parses each live reading string into a
 * number, tracks min, max and a total used for the average, and pushes formatted results to
 * registered listeners. Raw device frames come in through fill(byte[]), whose first byte sets the
 * measure type, and go on as text to fill(String), which parses by type, appends the sample and
 * notifies each IDataChangAction. A saved recording is loaded through fill(List, ...) instead,
 * which sets fromFile so setMeasureType is ignored until release clears it. Both fill methods and
 * reset change data while holding lock.
 */
package com.soldavia.multimeter.lib.utils;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.interf.IAction;

import java.util.ArrayList;
import java.util.List;

public class WaveDataCenter {

    private float min;
    private float avg;
    /**
     * Sum the average is taken from. It grows by each new sample while 11 or fewer are stored
     * before a reading; after that it is recomputed each reading from 11 recent stored samples.
     */
    private float total;
    private float max;
    private float peakToPeak;
    private byte measureType;
    /**
     * Stays null until the first listener is added, and release sets it back to null.
     */
    List<IDataChangAction> iDataChangActionList;
    /**
     * Used as a sliding window capped at MAX_LENGTH; fill(String) drops the oldest sample once the
     * cap is reached.
     */
    private List<Float> data = new ArrayList<Float>(Consts.D.MAX_LENGTH);
    /**
     * Unit suffixes matched against the end of reading strings. Several end with another (mV with
     * V, mA and μA with A), so the longer suffix must be checked first.
     */
    public static final String KR = "KR";
    public static final String MR = "MR";
    public static final String R = "R";
    public static final String MROUT = "0.LMR";
    public static final String uA = "μA";
    public static final String uA2 = "uA";
    public static final String MA = "mA";
    public static final String A = "A";
    public static final String MV = "mV";
    public static final String V = "V";
    public static final String F = "F";
    public static final String FN = "nF";
    public static final String FM = "mF";
    public static final String FU = "μF";
    /**
     * Sentinel for "no value parsed"; a reading still at this value is not appended.
     */
    public static final float DEF_V = 999999;
    public Object lock = new Object();
    /**
     * Recomputed from data after each appended sample; reset does not change it.
     */
    public int totalPage = 1;

    /**
     * The single instance is built by SingletonHolder when getInstance first loads that class.
     */
    private WaveDataCenter() {
    }

    public static WaveDataCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null argument is ignored; the same listener added twice is called twice.
     */
    public void addIDataChangAction(IDataChangAction iDataChangAction) {
        if (iDataChangAction != null) {
            if (iDataChangActionList == null) {
                iDataChangActionList = new ArrayList<IDataChangAction>();
            }
            iDataChangActionList.add(iDataChangAction);
        }
    }

    /**
     * The listener list is dropped before reset(), so listeners get no reset callback here.
     * fromFile is cleared last so live type changes work again.
     */
    public void release() {
        if (this.iDataChangActionList != null) {
            iDataChangActionList.clear();
            iDataChangActionList = null;
        }
        if (data != null) {
            data.clear();
        }
        reset();
        setFromFile(false);
    }

    IAction onOffAction;

    public void setOnOffAction(IAction onOffAction) {
        this.onOffAction = onOffAction;
    }

    /**
     * While a file is loaded the type change is dropped. Otherwise reset clears the buffer,
     * because samples of different types share no unit.
     */
    public void setMeasureType(byte measureType) {
        if (isFromFile()) {
            return;
        }
        this.measureType = measureType;
        reset();
    }

    public byte getMeasureType() {
        return measureType;
    }

    /**
     * Returns the live buffer, not a copy; the lock guards only reading the reference.
     */
    public List<Float> getData() {
        synchronized (lock) {
            return data;
        }
    }

    /**
     * Joins samples with commas and drops the trailing one, e.g. [1.0, 2.5] gives "1.0,2.5"; an
     * empty buffer gives "".
     */
    public String getDataWithStr() {
        StringBuilder s = new StringBuilder();
        int len=data.size();
        for (int i = 0; i < len; i++) {
            s.append(data.get(i));
            s.append(",");
        }
        if(s.length()>1){
            return s.substring(0,s.length()-1);
        }
        return  "";
    }

    public float getMax() {
        return max;
    }

    public float getAvg() {
        return avg;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getPeak2Peak() {
        return peakToPeak;
    }

    public void setPeak2Peak(float peakToPeak) {
        this.peakToPeak = peakToPeak;
    }


    /**
     * Ceiling division: with a page size of 100, 250 points give 2 + 1 = 3 pages and an empty list
     * gives 0.
     */
    public static int getTotalPage(List<Float> data) {
        int pageSize = Consts.D.ONE_PAGE_POINT_COUNT;
        return data.size() / pageSize + (data.size() % pageSize == 0 ? 0 : 1);
    }

    /**
     * onCallback gets the current value, max, min, range, average and page count as display
     * strings. noValue is true only from resetCurrentV.
     */
    public interface IDataChangAction {
        void onCallback(String val, String max, String min, String range, String avg, int totalPage, boolean noValue);
        void reset();
    }


    public boolean isFromFile() {
        return fromFile;
    }

    public void setFromFile(boolean fromFile) {
        this.fromFile = fromFile;

        Loger.i("WaveDataCenter.getInstance(): setFromFile"+fromFile);
    }

    /**
     * When true, setMeasureType does nothing; only release or setFromFile(false) clears it.
     */
    public  boolean fromFile=false;
    /**
     * Loads a saved recording in one step. The last sample is shown as the current value, and the
     * range sent to listeners is max minus min, not the peak2Peak argument.
     */
    public void fill(   List<Float> data, float maxvalue, float minvalue, float avgValue, float peak2Peak,byte measureType) {

        // reset runs first, so listeners are told to clear before the loaded values arrive.
        // Leaving data non-empty also stops the next fill(String) from dropping its reading.
        reset();

        setFromFile(true);

        synchronized (lock) {

            this.data.addAll(data);

            setMax(maxvalue);
            setMin(minvalue);
            setAvg(avgValue);
            setPeak2Peak(peak2Peak);

            this.measureType=measureType;
            if (iDataChangActionList != null) {

                    int sLen = iDataChangActionList.size();
                    for (int i = 0; i < sLen; i++) {
                        iDataChangActionList.get(i).onCallback( UnitHelper.getMeasureUnit(this.measureType, this.data.get(this.data.size() - 1), 3,false,true),
                                UnitHelper.getMeasureUnit(this.measureType, max, 3,false,false), UnitHelper.getMeasureUnit(this.measureType, min, 3,false,false),
                                UnitHelper.getMeasureUnit(this.measureType, max-min, 3,false,false),
                                UnitHelper.getMeasureUnit(this.measureType, avgValue, 3,false,false), getTotalPage(this.data), false);
                    }

            }

        }
    }

    String temp = "";

    public void fill(byte[] waveData_) {

        try {
            Loger.i("waveUtil fill measureType:" + measureType+" waveData[0]:"+waveData_[0]);

            // Writes the type field directly, so it is not blocked by fromFile and does not clear
            // the buffer.
            if(measureType!=waveData_[0]){
                measureType = waveData_[0];
            }

            // The whole array is decoded, type byte included. trim removes leading characters at
            // or below U+0020, which strips that byte when its value is in that range.
            temp = new String(waveData_, "UTF-8").trim();
            if (temp == null || temp.length() == 0) {
                return;
            }
            // A lone dash is treated as no reading: nothing is stored and no listener is notified.
            if (temp.equals("-")) {
                return;
            }
            // Changes the caller's array after decoding, so temp still holds the original first
            // character.
            waveData_[0] = 0;
            fill(temp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by reset and cleared by the first live reading that arrives on an empty buffer, which is
     * dropped.
     */
    boolean isFrist = true;

    float waveData = DEF_V;

    /**
     * Parses one reading by measure type, appends it when it yields a value, updates the
     * statistics and notifies listeners even when nothing was appended.
     */
    public void fill(String waveDataS) {

        Loger.i("waveUtil fill waveDataS" + waveDataS);
        synchronized (lock) {

            if (data.size() == 0 && isFrist) {
                isFrist = false;
                return;
            }

            // measure types 1, 2, 3 and 14 are only reported, not added to the wave buffer; a
            // reading that parses to no value adds no sample
            boolean recordWave = true;
            // Reset each call, so a failed parse or an unhandled type leaves the sentinel and
            // appends nothing.
            waveData = DEF_V;
            switch (measureType) {

                case UnitHelper.CMD_DMM_TYPE_ONFF:
                    recordWave = false;

                    try {
                        if(!waveDataS.startsWith("MROUT")  ) {
                            // Suffixes are stripped MR, then KR, then R, and scaled to ohms:
                            // "1.5KR" becomes 1.5 × 1000 = 1500.
                            waveData = Float.parseFloat(waveDataS.replace(MR, "").replace(KR, "").replace(R, "").trim())
                                    * (waveDataS.endsWith(MR) ? 1000000f : waveDataS.endsWith(KR) ? 1000f : 1f);
                            // Readings under 50 ohms in this type report true to onOffAction; a
                            // parse failure is ignored.
                            if (waveData < 50 &&  onOffAction!=null) {
                                onOffAction.onResult(true);
                            }
                        }

                    } catch (Exception e) {

                    }

                    // Only the display text changes here, e.g. "1.5KR" is shown as "1.5KΩ".
                    waveDataS=waveDataS.replace(R,"Ω").trim();

                    Loger.i("CMD_DMM_TYPE_ONFF waveDataS"+waveDataS +" waveData:"+waveData+" null:"+(onOffAction!=null));
                    break;
                case UnitHelper.CMD_DMM_TYPE_RESI:
                    recordWave = false;
                    Loger.i("waveUtil fill ffff22" + waveData + "length:" + getData().size() + " max:" + max + " min:" + min+ " waveDataS:" + waveDataS);
                    waveDataS=waveDataS.replace(R,"Ω").trim();
                    break;
                case UnitHelper.CMD_DMM_TYPE_DIODE:
                    recordWave = false;
                    break;

                case UnitHelper.CMD_DMM_TYPE_DC_V_M:
                case UnitHelper.CMD_DMM_TYPE_AC_V_M:
                case UnitHelper.CMD_DMM_TYPE_DC_V:
                case UnitHelper.CMD_DMM_TYPE_AC_V:
                    try {
                        // Stored in millivolts; mV is tested before V because "mV" also ends with
                        // V.
                        if (waveDataS.endsWith(MV)) {
                            waveData = Float.parseFloat(waveDataS.replace(MV, "").trim());
                        } else if (waveDataS.endsWith(V)) {
                            // "1.234V" becomes 1.234 × 1000 = 1234 mV.
                            waveData = Float.parseFloat(waveDataS.replace(V, "").trim()) * 1000.0f;
                        }

                    } catch (Exception e) {
                        Loger.i("waveUtil fill err" + e);
                    }
                    break;
                case UnitHelper.CMD_DMM_TYPE_DC_C:
                case UnitHelper.CMD_DMM_TYPE_AC_C:
                case UnitHelper.CMD_DMM_TYPE_DC_C_M:
                case UnitHelper.CMD_DMM_TYPE_AC_C_M:
                case UnitHelper.CMD_DMM_TYPE_DC_C_UM:
                case UnitHelper.CMD_DMM_TYPE_AC_C_UM:
                    try {
                        // Stored in milliamps: "500μA" becomes 0.5 and "2A" becomes 2000.
                        if (waveDataS.endsWith(MA)) {
                            waveData = Float.parseFloat(waveDataS.replace(MA, "").trim());
                        } else if (waveDataS.endsWith(uA) ||  waveDataS.endsWith(uA2)) {
                            waveData = Float.parseFloat(waveDataS.replace(uA, "").replace(uA2, "").trim()) / 1000.0f;
                        } else if (waveDataS.endsWith(A)) {
                            waveData = Float.parseFloat(waveDataS.replace(A, "").trim()) * 1000.0f;

                        }

                    } catch (Exception e) {
                        Loger.i("waveUtil fill err" + e);
                    }

                    break;
                // Parsed into millifarads, e.g. "47nF" becomes 0.000047, but not appended because
                // recordWave is false.
                case UnitHelper.CMD_DMM_TYPE_CAPAC:
                    recordWave = false;
                    Loger.i("waveUtil fill ffff22" + waveData + "length:" + getData().size() + " max:" + max + " min:" + min+ " waveDataS:" + waveDataS);
                    try {
                        if (waveDataS.endsWith(FM)) {
                            waveData = Float.parseFloat(waveDataS.replace(FM, "").trim());
                        } else if (waveDataS.endsWith(FU)) {
                            waveData = Float.parseFloat(waveDataS.replace(FU, "").trim()) / 1000.0f;
                        } else if (waveDataS.endsWith(FN)) {
                            waveData = Float.parseFloat(waveDataS.replace(FN, "").trim()) / 1000000.0f;
                        } else if (waveDataS.endsWith(F)) {
                            waveData = Float.parseFloat(waveDataS.replace(F, "").trim()) * 1000.0f;
                        }

                    } catch (Exception e) {
                        Loger.i("waveUtil fill err" + e);
                    }
                    break;
                // Other types keep waveData at DEF_V, so listeners get the raw string and
                // unchanged statistics.
                default:
                    break;
            }

            if (recordWave && waveData != DEF_V) {


                Loger.i("waveUtil fill ffff" + waveData + "length:" + getData().size() + " max:" + max + " min:" + min+ " waveDataS:" + waveDataS);


                // At the cap the oldest sample leaves both the buffer and total before the new one
                // is added.
                if (data.size() >= Consts.D.MAX_LENGTH) {
                    total -= data.get(0);
                    data.remove(0);
                }

                Loger.i("waveUtil fill total" + total + "data.size():" + data.size());


                // The first sample in an empty buffer sets min, max and total to itself.
                if (data.size() == 0) {
                    min = max = waveData;
                    total = waveData;
                } else {
                    // With 12 or more stored, min becomes the smallest of the 12 newest stored
                    // samples. total becomes the sum of the 11 before the newest stored one.
                    if (data.size() > 11) {

                        int ie=data.size()-1;


                         min = data.get(ie);

                        total = 0;

                        Loger.i("waveUtil fill2 total" + total + "data.size():" + data.size());
                        for (int i = 1; i <= 11; i++) {

                            if (data.get(ie-i) < min) {
                                min = data.get(ie-i);
                            }
                            total += data.get(ie-i);

                        }


                        Loger.i("waveUtil fill3 total" + total + "data.size():" + data.size());

                    } else {
                        total += waveData;
                    }

                    // max is never narrowed to the recent samples; it is the largest value since
                    // the last reset.
                    if (waveData > max) {
                        max = waveData;
                    }


                    if (waveData < min) {
                        min = waveData;
                    }


                }


                data.add(waveData);
                // Page count follows the buffer size after the append.
                totalPage = getTotalPage(data);
            }


            // avg is only updated when listeners exist. It divides by 11 once more than 11 samples
            // are stored, e.g. 6 samples summing 21 give 3.5.
            if (iDataChangActionList != null) {
                if (data.size() > 0) {
                    if (data.size() > 11) {
                        avg = total / 11.0f;
                    } else {
                        avg = total / data.size();
                    }
                }
                int sLen = iDataChangActionList.size();
                for (int i = 0; i < sLen; i++) {
                    // The current value is the display string as received, with Ω swapped in for
                    // resistance, not a value rebuilt from the parsed number.
                    iDataChangActionList.get(i).onCallback(waveDataS, UnitHelper.getMeasureUnit(measureType, max, 3,false),
                            UnitHelper.getMeasureUnit(measureType, min, 3,false),
                            UnitHelper.getMeasureUnit(measureType, max-min, 3,false),
                            UnitHelper.getMeasureUnit(measureType, avg, 3,false), totalPage, false);
                }

            }
        }

    }

    /**
     * Shows placeholders on every listener without touching the buffer or statistics.
     */
    public void resetCurrentV() {
        if (iDataChangActionList != null) {
            int sLen = iDataChangActionList.size();
            for (int i = 0; i < sLen; i++) {
                iDataChangActionList.get(i).onCallback("---", "---", "---", "---", "---", totalPage, true);

            }
        }
    }

    /**
     * Clears samples, max, min and total, but leaves avg, peakToPeak, totalPage and measureType as
     * they were. Setting isFrist makes the next live reading be dropped.
     */
    public void reset() {
        synchronized (lock) {
            data.clear();
        }
        max = min = total = 0.0f;
        isFrist = true;
        Loger.i("waveUtil fill reset:" + max + " min:" + min + " total:" + total);
        if (iDataChangActionList != null) {
            int sLen = iDataChangActionList.size();
            for (int i = 0; i < sLen; i++) {
                iDataChangActionList.get(i).reset();
            }
        }
    }

    private static class SingletonHolder {
        private static final WaveDataCenter INSTANCE = new WaveDataCenter();
    }


}
