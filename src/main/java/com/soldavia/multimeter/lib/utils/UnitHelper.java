/*
 * Formats multimeter readings as text with a unit suffix. getMeasureUnit maps a measurement-type
 * byte, one of the CMD_DMM_TYPE_ constants, to a base unit and strips the sign. It picks a scale
 * from the value's size, or from the type when isthousand is set, rounds through round, and
 * restores a leading "-" for negative input. Types without a case, such as diode or capacitance,
 * get an empty unit. isDetailPrintf puts a line break between number and unit.
 */
package com.soldavia.multimeter.lib.utils;

/**
 * UNIT 单位类型和 处理
 */
public class UnitHelper {

    public static final String LINE = "\r\n";
    public static final String MV = "mV";
    public static final String MA = "mA";
    public static final String KO = "KΩ";
    public static final String MO = "MΩ";
    public static final String O = "Ω";
    public static final String V = "V";
    public static final String m = "m";
    public static final String A = "A";
    public static final String u = "μ";

    public static final int UNIT_NORMAL = 1;     // 单位
    public static final int UNIT_M = 2;          // 国际单位 m-等等
    public static final int UNIT_U = 3;          // 微单位   μ-等等

    public static final byte CMD_DMM_TYPE_RESI = 0x01;
    public static final byte CMD_DMM_TYPE_ONFF = 0x02;
    public static final byte CMD_DMM_TYPE_DIODE = 0x03;
    public static final byte CMD_DMM_TYPE_DC_V_M = 0x04;
    public static final byte CMD_DMM_TYPE_AC_V_M = 0x05;
    public static final byte CMD_DMM_TYPE_DC_V = 0x06;
    public static final byte CMD_DMM_TYPE_AC_V = 0x07;
    public static final byte CMD_DMM_TYPE_DC_C = 0x08;
    public static final byte CMD_DMM_TYPE_AC_C = 0x09;
    public static final byte CMD_DMM_TYPE_DC_C_M = 0x0a;
    public static final byte CMD_DMM_TYPE_AC_C_M = 0x0b;
    public static final byte CMD_DMM_TYPE_DC_C_UM = 0x0c;
    public static final byte CMD_DMM_TYPE_AC_C_UM = 0x0d;
    public static final byte CMD_DMM_TYPE_CAPAC = 0x0e;

    /**
     * 数据处理：按指定位数保留小数，未指定时保留一位
     */
    public static Object round(double doubledata, int... size) {
        // Rounds half up to size[0] decimals (only the first extra argument is read), then narrows
        // to float; for example round(3.14159, 2) gives 314.159 → 314 → 3.14f.
        float data;
        if (size.length > 0) { // 格式化小数点
            double n = Math.pow(10, size[0]);  // 10^size
            double d = Math.round(doubledata * n);
            data = (float) (d / n);
        } else {
            // Without a size one decimal is kept: 2.46 → 24.6 → 25 → 2.5f.
            data =  Math.round(doubledata * 10) / 10.0F;
        }
        // A whole result is returned as Integer and any other as Float, so string concatenation
        // yields "3" rather than "3.0".
        if ((data * 10) % 10 == 0) { // 如果没有小数部分，直接转成int类型值
            return (int) data;
        }
        return data;
    }

    /**
     * 获取单位 通过， 万用表自动量程，数据单位 简化值  不带国际单位  人名 -电压 。这不是国际单位
     */
    public static String getMeasureUnit(byte b_Unit, float f_Value, int size, boolean isDetailPrintf) {
        // Passes isthousand false, so the scale is chosen only from the value's size.
        return getMeasureUnit(b_Unit, f_Value, size, isDetailPrintf,false);
    }

    public static String getMeasureUnit(byte b_Unit, float f_Value, int size, boolean isDetailPrintf,boolean isthousand) {
        String s_Unit = "" ;
        boolean is_Q = false; //标示是否是负数
        // Set only by the small-current types; it decides whether a value below 1 gets the m or
        // the μ prefix.
        boolean is_Micro = false;
        int unitType = 0;  // 0:自动换算 1:单位 2: 国际单位m 3:国际单位μ

        // Range checks below work on the magnitude; the sign is put back at the end.
        if(f_Value<0){
            f_Value = Math.abs(f_Value);
            is_Q = true;
        }

        switch (b_Unit){
            // 电压
            case CMD_DMM_TYPE_DC_V:
            case CMD_DMM_TYPE_AC_V:
                s_Unit = V;
                if(isthousand)unitType = UNIT_NORMAL;
                break;
            // 电流
            case CMD_DMM_TYPE_AC_C:
            case CMD_DMM_TYPE_DC_C:
                s_Unit = A;
                if(isthousand)unitType = UNIT_NORMAL;
                break;
            // 电阻
            case CMD_DMM_TYPE_RESI:
                s_Unit = O;
                break;
            // 交直流大电压
            case CMD_DMM_TYPE_AC_V_M:
            case CMD_DMM_TYPE_DC_V_M:
                s_Unit = V;
                if(isthousand) unitType = UNIT_M;
                break;
            // 交直流大电流
            case CMD_DMM_TYPE_AC_C_M:
            case CMD_DMM_TYPE_DC_C_M:
                s_Unit = A;
                if(isthousand)unitType = UNIT_M;
                break;
            // 交直流小电流
            case CMD_DMM_TYPE_AC_C_UM:
            case CMD_DMM_TYPE_DC_C_UM:
                s_Unit = A;
                is_Micro  = true;
                if(isthousand)unitType = UNIT_U;
                break;

        }

        // Automatic scaling; trace for DC voltage, -1234.5, size 2: magnitude 1234.5 is above
        // 1000, so 1.2345 rounds to 1.23, giving "1.23V" and finally "-1.23V".
        if(unitType == 0 ){ // 有国际单位  1000. 倍数单位的变化
            if(f_Value >= 1000000){
                // Example: resistance 2500000 → round(2.5) → "2.5kΩ".
                s_Unit = round(f_Value*1.0/1000000,size) + (isDetailPrintf?LINE:"")  + "k" + s_Unit;
            }else if(f_Value > 1000) {
                // 电流/电压，倍数变化，单位大家都一样
                s_Unit = round(f_Value*1.0/1000,size) + (isDetailPrintf?LINE:"")  + s_Unit;
            }else if(f_Value == 1000){
                // Exactly 1000 gives round(1.0), which returns the Integer 1, so the text is "1V"
                // or "1A".
                s_Unit = round(f_Value*1.0/1000,size)  + (isDetailPrintf?LINE:"")  + s_Unit;
            }else if(f_Value<1000 && (f_Value>=1 || is_Micro==false)){
                // Values from 1 up to 1000 keep the m prefix, as do values below 1 for any type
                // except small current: 0.5 as DC current → "0.5mA".
                s_Unit = round(f_Value,size)  + (isDetailPrintf?LINE:"")  + m + s_Unit;
            }else if(f_Value<1 && f_Value >= 0){
                // Only small-current values below 1 reach here: 0.25 → 250 → "250μA".
                s_Unit = round(f_Value*1000.0,size) + (isDetailPrintf?LINE:"") + u + s_Unit;
            }
        }else{

            // With isthousand the scale follows the type alone: UNIT_NORMAL divides by 1000
            // (1234.5 → "1.23V" at size 2), UNIT_M shows the value with m and UNIT_U multiplies by
            // 1000 and adds μ.
            switch (unitType){
                case UNIT_NORMAL:
                    s_Unit = round(f_Value*1.0/1000,size) + (isDetailPrintf?LINE:"") + s_Unit;
                    break;
                case UNIT_M:
                    s_Unit = round(f_Value,size) + (isDetailPrintf?LINE:"") + m +  s_Unit;
                    break;
                case UNIT_U:
                    s_Unit = round(f_Value*1000.0,size) + (isDetailPrintf?LINE:"") + u +  s_Unit;

                    break;
            }
        }

        // Prefixes the minus sign stripped earlier, before the number or before a unit left
        // without a number.
        if(is_Q) s_Unit = "-"+s_Unit;
        return s_Unit;
    };

}
