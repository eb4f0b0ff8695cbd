/*
 * Models the cloud configuration response cached as JSON in AccountPreferences and reads typed
 * settings out of it. Every static accessor fetches that JSON again and parses it with Gson, so
 * each call sees the latest saved copy and falls back to a fixed default when nothing is cached.
 * Settings live in cloudClientConfigs as ConfigItem entries picked by numeric type, with their
 * values in configMap; getConfig returns the first entry of a type. The privacy methods compare
 * the cloud privacy and user-agreement versions with the stored agreed ones, and privacyAgree
 * copies the cloud values over them.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import prefs.AccountPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudConfigRes implements Serializable {
    public ArrayList<ConfigItem> cloudClientConfigs;
    public String versionName;
    public String versionId;
    public long timeStamp;
    public long validPeriod;
    public long sysTime;

    /**
     * Values of ConfigItem.type that select which entry each reader uses.
     */
    public static final int TYPE_CODE_REMAIN_TIME = 8;
    public static final int TYPE_SUPPORT_LIST = 14;
    public static final int TYPE_PRIVACY_UPDATE = 15;
    public static final int TYPE_CAPTURE_OPEN = 7;

    /**
     * Returns the cached validPeriod, or 60000 when nothing is cached; cached JSON without the
     * field parses to 0.
     */
    public static long getValidPeriod(Context context) {
        String cloudConfig = AccountPreferences.getInstance(context).getCloudConfigJson();
        if (!TextUtils.isEmpty(cloudConfig)) {
            CloudConfigRes res = new Gson().fromJson(cloudConfig, CloudConfigRes.class);
            return res.validPeriod;
        }
        return 60000;
    }

    /**
     * Only the first entry of type 8 is consulted; its remainTime value is turned into text and
     * parsed as an int. Returns 100 when nothing is cached, no such entry exists, or the entry has
     * no map or no remainTime key; text that does not parse as an int throws NumberFormatException
     * to the caller.
     */
    public static int getCount(Context context) {
        ArrayList<ConfigItem> configs = getCloudClientConfigs(context);
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                if (TYPE_CODE_REMAIN_TIME == configs.get(i).type) {
                    if (configs.get(i).configMap != null) {
                        if (configs.get(i).configMap.containsKey("remainTime")) {
                            return Integer.parseInt(configs.get(i).configMap.get("remainTime") + "");
                        }
                    }
                    return 100;
                }
            }
        }

        return 100;
    }

    private static ArrayList<ConfigItem> getCloudClientConfigs(Context context) {
        String cloudConfig = AccountPreferences.getInstance(context).getCloudConfigJson();

        if (!TextUtils.isEmpty(cloudConfig)) {

            CloudConfigRes res = new Gson().fromJson(cloudConfig, CloudConfigRes.class);
            return res.cloudClientConfigs;

        }

        return null;
    }

    /**
     * True when either cloud version is higher than the stored agreed one. Both sides pass through
     * conversionVersion, so a missing or non-integer value counts as 0; e.g. cloud privacyVersion
     * "5" against stored "4" gives 5 > 4, true, while "5" against "5" depends on the
     * user-agreement pair.
     */
    public static boolean privacyNeedAgree(Context context) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);

        ConfigItem privacy = getConfig(context, TYPE_PRIVACY_UPDATE);

        if (null != privacy && privacy.configMap != null) {
            // String.valueOf turns a missing key into the text "null", which conversionVersion
            // then reads as 0.
            String version = String.valueOf(privacy.configMap.get("privacyVersion"));

            String euVersion = String.valueOf(privacy.configMap.get("userAgreementVersion"));

            return (conversionVersion(version) > conversionVersion(preferences.getPrivacyVersion()))
                    || (conversionVersion(euVersion) > conversionVersion(preferences.getUserAgreementVersion()));
        }
        return false;
    }

    private static ConfigItem getConfig(Context context, int configType) {
        ArrayList<ConfigItem> configs = getCloudClientConfigs(context);
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                if (configType == configs.get(i).type) {
                    return configs.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Stores the cloud versions as agreed and saves them, so the next privacyNeedAgree compares
     * equal values until the cloud versions rise. With no privacy entry or map nothing is written.
     */
    public static void privacyAgree(Context context) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);

        ConfigItem privacy = getConfig(context, TYPE_PRIVACY_UPDATE);

        if (null != privacy && privacy.configMap != null) {
            String version = String.valueOf(privacy.configMap.get("privacyVersion"));

            String euVersion = String.valueOf(privacy.configMap.get("userAgreementVersion"));

            preferences.setPrivacyVersion(version);
            preferences.setUserAgreementVersion(euVersion);
            preferences.save();

        }
    }

    /**
     * Returns "" when there is no privacy entry, but the text "null" when the entry lacks the
     * privacyVersion key.
     */
    public static String privacyVersion(Context context) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        ConfigItem privacy = getConfig(context, TYPE_PRIVACY_UPDATE);

        if (null != privacy && privacy.configMap != null) {
            return String.valueOf(privacy.configMap.get("privacyVersion"));
        }
        return "";
    }

    /**
     * Parses a whole-number version; empty, null or non-integer text such as "2.1" gives 0 instead
     * of an error.
     */
    private static int conversionVersion(String version) {
        int versionInt = 0;
        if (!TextUtils.isEmpty(version)) {
            try {
                versionInt = Integer.parseInt(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionInt;
    }

    //fetch timeout period: 24 hours
    public static boolean needRefresh(Context context) {
        String cloudConfig = AccountPreferences.getInstance(context).getCloudConfigJson();
        if (!TextUtils.isEmpty(cloudConfig)) {
            CloudConfigRes res = new Gson().fromJson(cloudConfig, CloudConfigRes.class);

            return ((System.currentTimeMillis() - res.timeStamp) >= 24 * 60 * 60 * 1000);
        }
        return true;
    }

    /**
     * Returns the cached versionId, or "" when nothing is cached.
     */
    public static String getVersion(Context context) {
        String cloudConfig = AccountPreferences.getInstance(context).getCloudConfigJson();
        if (!TextUtils.isEmpty(cloudConfig)) {
            CloudConfigRes res = new Gson().fromJson(cloudConfig, CloudConfigRes.class);
            return res.versionId;
        }
        return "";
    }

    /**
     * Only a configMap value equal to the String "true" turns this on; any other value or a
     * missing entry or key gives false.
     */
    public static boolean captureOpen(Context context) {
        ConfigItem config = getConfig(context, TYPE_CAPTURE_OPEN);
        if (null != config && null != config.configMap && config.configMap.containsKey("capture-open")) {
            return "true".equals(config.configMap.get("capture-open"));
        }
        return false;
    }

    /**
     * Returns the support value as text with one fixed entry removed from it, or a fixed default
     * list when there is no support entry.
     */
    public static String support(Context context) {
        ConfigItem config = getConfig(context, TYPE_SUPPORT_LIST);
        if (null != config && null != config.configMap && config.configMap.containsKey("support")) {
            String supports = String.valueOf(config.configMap.get("support"));
            return supports.replace(", Carlcare Account", "");
        }
        return "Hi Account,X Account";
    }

    public static final String UNIT_TIMES = "times";
    public static final String UNIT_HOUR = "hour";

    public static class Condition implements Serializable {
        public String unit;
        public int range;
    }

    /**
     * One cloud setting: type chooses what it configures and configMap holds its keyed values as
     * Gson parsed them.
     */
    public static class ConfigItem implements Serializable {
        public String configId;
        public int type;
        public String configName;
        public String typeName;
        public HashMap<String, Object> configMap;
    }
}
