package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings for the app, in one SharedPreferences file: the cloud-config JSON, the
 * agreed privacy and user-agreement versions, the server time offset, the selected country code
 * and the device's key pair. Setters take effect with save().
 */
public class AccountPreferences {
    public static final String NAME = "xn_account";
    public static final String KEY_CLOUD_CONFIG = "cloud_config";
    public static final String KEY_PRIVACY_VERSION = "privacy_version";
    public static final String KEY_USER_AGREEMENT_VERSION = "user_agreement_version";
    public static final String KEY_SERVER_TIME_OFFSET = "server_time_offset";
    public static final String KEY_SELECTED_COUNTRY_CODE = "selected_country_code";
    public static final String KEY_PUBLIC_KEY = "public_key";
    public static final String KEY_PRIVATE_KEY = "private_key";
    public static final String KEY_KEY_ID = "key_id";

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public AccountPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AccountPreferences getInstance(Context context) {
        return new AccountPreferences(context);
    }

    public String getCloudConfigJson() {
        return preferences.getString(KEY_CLOUD_CONFIG, "");
    }

    public String getPrivacyVersion() {
        return preferences.getString(KEY_PRIVACY_VERSION, "");
    }

    public void setPrivacyVersion(String version) {
        editor.putString(KEY_PRIVACY_VERSION, version);
    }

    public String getUserAgreementVersion() {
        return preferences.getString(KEY_USER_AGREEMENT_VERSION, "");
    }

    public void setUserAgreementVersion(String version) {
        editor.putString(KEY_USER_AGREEMENT_VERSION, version);
    }

    /**
     * Server time less device time, in milliseconds.
     */
    public long getServerTimeOffset() {
        return preferences.getLong(KEY_SERVER_TIME_OFFSET, 0);
    }

    /**
     * "" when no country has been chosen.
     */
    public String getSelectedCountryCode() {
        return preferences.getString(KEY_SELECTED_COUNTRY_CODE, "");
    }

    public void save() {
        editor.apply();
    }
}
