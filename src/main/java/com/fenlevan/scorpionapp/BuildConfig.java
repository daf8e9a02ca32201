package com.fenlevan.scorpionapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melratec.scorpionapp.triumph";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "triumphProduction";
  public static final int VERSION_CODE = 259;
  public static final String VERSION_NAME = "1.0.7";
  public static final String MODE = "PRODUCTION";
  public static final String API_GEOCODE_HOST_SHORT = "adm.fleet.tracking.example";
  public static final String API_HOST_SHORT = "api2.fleet.tracking.example";
  public static final String SSO_URL = "v2.sso.tracking.example";
  public static final boolean IS_MOTORBIKE_APP = true;
  public static final boolean DALLARIX = false;
  public static final boolean DALLARIX_DEBUG = false;
  public static final String SSO_OVERRIDE_LOGO = "https://storage.googleapis.com/example-bucket/sso_logo_brand.png";
  public static final String SSO_ALLOWED_BRANDS = "[adventure, triumph, fleet]";
  public static final String SUPPORTED_BATTERY_TYPES = "[12VLA, 12VLI]";
  public static final boolean KEEP_SPLASH_LOGO = true;
  public static final boolean GROUPS_ENABLED = false;
  public static final boolean HOME_SEARCH_FIELD = false;
  public static final boolean LOGOUT_CONFIRMATION = false;
  public static final boolean PRIVACY_MODE_SWITCH = true;
  public static final String MESSAGE_TITLE_BRAND = "TRACKER";
  public static final boolean SHOW_POWERED_BY = true;
  public static final String BRAND = "TRAKKING";
  public static final boolean DISABLE_SUBSCRIPTION_CHECK = false;
  public static final int VEHICLE_POLL_INTERVAL = 30;
  public static final String TEST_EMAIL = "test+adventure@tracking.example";
  public static final String TEST_PASSWORD = "<password>";
  public static final String DRIVER_API_URL = "driver.fleet.tracking.example";
  public static final String DEFAULT_FONT = "fonts/TriumphBrokman-Regular.otf";
  public static final boolean DRIVER_MODE_ENABLED = false;
  public static final String DRIVER_LOGO = "https://storage.googleapis.com/example-bucket/sso_logo_driver.png";
  public static final String MENU_BACKGROUND_IMAGE = "";
  public static final String LOGIN_BACKGROUND_IMAGE = "";
  public static final String URL_FORGOTTEN_PASSWORD = "https://brand.tracking.example/home/forgotpassword";
  public static final String URL_SUBSCRIPTION = "https://brand.tracking.example/customer/subscription/list/";
  public static final String MENU_TYPE = "triumph";
  public static final String FLAVOR_brand = "triumph";
  public static final String FLAVOR_mode = "production";
}
