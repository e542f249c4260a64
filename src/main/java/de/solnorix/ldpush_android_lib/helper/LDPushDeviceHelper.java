/*
 * Reads this app's own PackageInfo from the PackageManager and turns it into version strings. Both
 * public methods go through getPackageInfo, which logs and returns null when the lookup fails.
 * Each caller then falls back to its own default.
 */
package de.solnorix.ldpush_android_lib.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;

import org.slf4j.Logger;

public class LDPushDeviceHelper {

    private static Logger LOG = LDPushConstants.LOG;

    /**
     * The version code as a decimal string, e.g. "110"; "0" if the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // getLongVersionCode can hold a major part in its upper 32 bits, and the int cast drops
        // it. For example, version code 110 with no major part gives "110".
        return packageInfo == null ? "0" : String.valueOf((int) PackageInfoCompat.getLongVersionCode(packageInfo));
    }

    /**
     * The version name, e.g. "3.18.4"; "" if the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package fields only, which include versionName and the
            // version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.info("Package info not found: " + e.getMessage());
            return null;
        }
    }
}
