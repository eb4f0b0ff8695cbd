package util;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.ConfigReq;

import java.lang.reflect.Method;

/**
 * Android system properties, read through android.os.SystemProperties.
 */
public class SystemPropUtils {

    /**
     * The property's value; "" when it is not set.
     */
    public static String getProperty(Context context, String key) {
        return ConfigReq.SystemPropertiesGet(key);
    }

    /**
     * Read as Android reads a boolean property ("1", "y", "yes", "on", "true" and their opposites);
     * def when it is not set, cannot be read or is anything else.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            Method getBoolean = Class.forName("android.os.SystemProperties").getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
