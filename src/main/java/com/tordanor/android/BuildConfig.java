package com.tordanor.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.exampleplatform.android";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "exampleplatform";

  public static final int VERSION_CODE = 230;

  public static final String VERSION_NAME = "2.9.230.638";

  public static final String SERVER_URL = "https://exampleplatform.example";

  public static final String PRODUCTION_BRANCH_NAME = "master";

  public static final String BRANCH_NAME = "master";

  public static final String DEFAULT_LANG = "en";

  public static final String BUILD_DATE_ = "2022072809";

  public static final String ATB_DEF_LIGHT_THEME = "ATB_DARK_THEME";

  public static final String ATB_DEF_DARK_THEME = "ATB_DARK_THEME";

  public static final String MOBILE_DEF_DARK_THEME = "MOBILE_DARK_DEFAULT_THEME";

  public static final String MOBILE_DEF_LIGTH_THEME = "MOBILE_LIGHT_DEFAULT_THEME";

  public static final String UPDATE_PATH = "exampleplatform";

  public static final String[] LANG_LIST = "en".split(",");

  public static final Boolean APP_LOGO_ENABLE = Boolean.parseBoolean("false");

  public static final Boolean AUTOLOGIN = Boolean.parseBoolean("false");

  public static final Boolean BOTTOM_LOGO_ENABLE = Boolean.parseBoolean("false");

  public static final Long SPLASH_SCREEN_TIME = Long.parseLong("1500");

  public static final Boolean EXOPLAYER_PRIORITY = Boolean.parseBoolean("true");

  public static final Boolean IS_PACKAGE_LOGO_ENABLE = Boolean.parseBoolean("false");

  public static final Boolean FLAVOUR_ONLY_FOR_DEV = Boolean.parseBoolean("false");

  public static final Boolean IS_NEW_HOME_SCREEN = Boolean.parseBoolean("false");

  public static final Boolean STB_LAUNCHER = Boolean.parseBoolean("false");

  public static final Boolean NORA_GO = Boolean.parseBoolean("false");

  public static final Boolean NPAW_ENABLE = Boolean.parseBoolean("false");

  public static final Boolean UPDATE_USE_TMS = Boolean.parseBoolean("false");
}
