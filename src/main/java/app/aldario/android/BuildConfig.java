package app.aldario.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "app.aldario.yourteamoficial";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "yourTeam";

  public static final int VERSION_CODE = 120;

  public static final String VERSION_NAME = "1.0.20";

  // Fields from product flavor: yourTeam
  public static final String BRAND_IDENTIFIER = "yourteam";

  public static final String BRAND_NAME = "Your Team Oficial";

  public static final String BRAND_SLUG = "your-team-oficial";

  public static final String PRIVACY_URL = "https://access.studio.example/android/your-team-oficial/privacy";

  public static final String SUPPORT_URL = "https://access.studio.example/android/your-team-oficial/support";
}
