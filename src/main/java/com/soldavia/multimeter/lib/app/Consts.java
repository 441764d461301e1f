/*
 * Shared constants: broadcast action names, device access point and firmware file names, socket
 * ports and addresses, preference keys and data paging sizes.
 */
package com.soldavia.multimeter.lib.app;

public class Consts {
	public final static String ACTION_USB_DEVICE_ATTACHED = "com.soldavia.ACTION_USB_DEVICE_ATTACHED";
	public final static String ACTION_USB_DEVICE_DETACHED = "com.soldavia.ACTION_USB_DEVICE_DETACHED";

	/**
	 * Not final, so it can be reassigned at run time, unlike the password beside it; THEME below
	 * is likewise mutable.
	 */
	public static String DEVICE_AP_SSID = "OscMultimet";
	public static final String DEVICE_AP_PWD = "12345678";

	public static final String FIRMWARE_CODE = "OscMultimet";
	public static final String FIRMWARE_ENCRY_PWD = "newchip_cs_";
	public static final String FIRMWARE_NAME_SUFFIX = ".bat";
	public static final String FIRMWARE_UNZIP_COMM_F = "firmw";
	public static final String FIRMWARE_NAME_BIN = "firmware.xx";
	public static final String FIRMWARE_MODEL_OSCMULT = "LaunchOscDmm";
	public static final String FIRMWARE_MODEL_P03 = "eQC_P03";
	public static final String FIRMWARE_MODEL_CAR9 = "LaunchCar9";
	public static final String FIRMWARE_MODEL_DIAG3 = "Diag3";
	public static final String FIRMWARE_NAME = "OscMultimet.bat";
	public static final String FIRMWARE_NAME_SETTING = "setting.json";
	public static final String ACTION_FIRMWAVE_UPDATE = "com.soldavia.firmwave.update";

	public static final String SHOW_STYLE = "SHOW_STYLE";

	public static final String I_K = "I_K";
	public static final String I_K_1 = "I_K_1";
	public static final String I_K_2 = "I_K_2";
	public static final String I_K_3 = "I_K_3";

	public static final int PORT = 10063;
	public static final String IPLOCAL = "192.168.6.101";
	public static final String IPSERVICE = "192.168.6.100";
	public static final int PORT_SER = 10060;
	public static String THEME = "theme";

	public static class SP {
		public static final String LAST_NET_FIRMWARE_URI = "LAST_NET_FIRMWARE_URI";
	}

	/**
	 * Paging sizes for device data, where MAX_LENGTH equals PAGE_MAX times ONE_PAGE_POINT_COUNT
	 * (32 × 11 = 352), so the three are kept in step.
	 */
	public static class D {
		public static final int MAX_LENGTH = 352;
		public static final int PAGE_MAX = 32;
		public static final int ONE_PAGE_POINT_COUNT = 11;
	}
}
