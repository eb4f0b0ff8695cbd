/*
 * Builds the device and app description sent with a cloud configuration request. generateReq fills
 * each field from a separate source: system properties read by reflection, the telephony network
 * operator, the current locale, Build constants, the installed app version, the logged-in account
 * and a device-info content provider. A field whose source yields nothing stays null, and the mcc,
 * language and app version lookups are skipped when context is null.
 */
package com.transsion.xuanniao.account.model.data;

import appinfo.AppInfoProvider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apputil.AppUtils;

import com.transsion.core.deviceinfo.DeviceInfo;

import core.AccountManager;

import util.NetworkUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ConfigReq implements Serializable {
    public String openId;
    public String gaid;
    public String mcc;
    public String language;
    public String brand;
    public String androidVersion;
    public String buildNumber;
    public String businessGroup;

    public String appVersion;
    public String network;
    public String accountId;
    public String cpuId;
    public String appId;
    public String osVersion;
    public String versionId;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.osVersion = getOsVersion();
        req.gaid = DeviceInfo.getGAId();
        req.mcc = null == context ? null : getOperatorMccOrLegacy(context);
        // Lowercased language code of the configuration's primary locale, e.g. "en".
        req.language = null == context ? null : context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        req.brand = Build.BRAND;
        req.androidVersion = Build.VERSION.RELEASE;
        req.buildNumber = Build.DISPLAY;
        // Always sent as an empty string.
        req.businessGroup = "";
        if (null != context) {
            req.appVersion = AppUtils.getVersionName(context, context.getPackageName());
        }
        req.network = NetworkUtils.getInstance().getNetworkType(context);
        AccountRes account = AccountManager.getInstance().getAccount();
        if (null != account) {
            // accountId stays null when no account is signed in.
            req.accountId = account.xuanniaoId;
        }
        req.cpuId = getCpuId(context);
        req.appId = AppInfoProvider.getInstance().getAppId();
        return req;
    }

    /**
     * Falls back to the second vendor property when the first is empty or unreadable; the result
     * can still be null or empty when neither is set.
     */
    public static String getOsVersion() {
        String os = SystemPropertiesGet("ro.tranos.version");
        if (TextUtils.isEmpty(os)) {
            os = SystemPropertiesGet("ro.os_product.version");
        }
        return os;
    }

    /**
     * get system property string
     * @param property property of system
     * @return property value
     */
    public static String SystemPropertiesGet(String property) {
        // SystemProperties is a hidden platform class, so it is reached by reflection; any failure
        // along the way is logged and gives null, while an unset property gives the empty string
        // that SystemProperties.get returns.
        String ret;
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            ret = (String) getMethod.invoke(null, property);
        } catch (Exception e) {
            ret = null;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * getNetworkOperator gives the MCC followed by the MNC, so the first three characters are the
     * MCC, e.g. "310260" gives "310"; shorter or empty text gives null.
     */
    public static String getOperatorMccOrLegacy(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(operator) && operator.length() > 2) {
            operator = operator.substring(0, 3);
        } else {
            operator = null;
        }
        return operator;
    }

    /**
     * Reads the cpuid column of the first row a device-info content provider returns; null when
     * the provider is absent, returns no rows, or the query throws. The finally block closes the
     * cursor on every path, including the early returns.
     */
    @SuppressLint("all")
    public static String getCpuId(Context context) {
        String cpuId = null;

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://com.hoffnung.DeviceInfoProvider");
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if(cursor == null || cursor.getCount() <= 0) {
                return cpuId;
            }

            cursor.moveToFirst();
            cpuId = cursor.getString(cursor.getColumnIndex("cpuid"));
            return cpuId;
        } catch (Exception e) {
            return cpuId;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
