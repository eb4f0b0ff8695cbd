package apputil;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * The installed package's version name; "" when the package is not found.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
