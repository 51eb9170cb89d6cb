package cn.miravo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.miravo";
  public static final String BUILD_TYPE = "miravoRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1061357;
  public static final String VERSION_NAME = "1.0.6.1357";
  public static final String USER_AGENT_PREFIX = "MIRAVO";
  public static final boolean MIRAVO_TEST = false;
  public static final boolean MIRAVO_DEV = false;
  public static final boolean MIRAVO_LIVE = true;
  public static final String testinChannel = "生产";
  public static final String DEVICE_CODE = "16";
}
