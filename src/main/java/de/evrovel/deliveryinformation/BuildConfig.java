package de.evrovel.deliveryinformation;

/**
 * Automatic build config.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.evrovel.deliveryinformation.DeliveryInformation";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 110;
  public static final String VERSION_NAME = "3.18.4";
}
