/*
 * Looks up the app's own PackageInfo for its version code and name, falling back to 0 and "" when
 * the lookup throws; the label comes from ApplicationInfo instead.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version code, version name and label of the installed app.
 */
public class APKVersionCodeUtils {

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for the basic package data only, which holds both version fields.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
