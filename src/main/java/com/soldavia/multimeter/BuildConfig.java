package com.soldavia.multimeter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.multimeter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendorMax2cscope";
  public static final int VERSION_CODE = 154029;
  public static final String VERSION_NAME = "1.54.029";
  public static final String AP_SSID = "DM988";
  public static final String FirmwaveDownloadUriField = "filePath";
  public static final String FirmwaveDownloadVersionField = "fileCode";
  public static final int FirmwaveReqCode = 0;
  public static final String FirmwaveSaveName = "OscMultimet,Car9";
  public static final String FirmwaveUpdateUri = "http://updates.example/video/diagVideoService/diag/doc/list?businessKey=3,http://updates.example/video/diagVideoService/diag/doc/list?businessKey=5";
  public static final int USBVID = 10473;
}
