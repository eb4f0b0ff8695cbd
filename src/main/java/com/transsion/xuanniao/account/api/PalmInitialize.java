/*
 * Registers an account provider with the XNManager singleton when this class is first loaded, so
 * touching PalmInitialize is what installs it. The provider's applyKey sets the server mode,
 * records the app id, and, if key use is enabled, no key has been applied yet and the device is
 * online, sends the public key and key id through ApplyKeyRequester. A successful response marks
 * the key applied. The other provider callbacks report no login and hold no token, returning
 * false, null or 0, or doing nothing.
 */
package com.transsion.xuanniao.account.api;

import appinfo.AppInfoProvider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import callback.ApiCallback;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import core.AccountManager;

import util.Logger;
import util.NetworkUtils;
import util.MccUtils;
import util.SystemPropUtils;

import net.ApiRequester;

import java.io.Serializable;

import request.ApplyKeyRequester;

import tech.palm.lib.net.BaseModeApp;

/**
 * SDK服务初始化
 */
public class PalmInitialize implements Serializable {
    static {
        // A static initializer runs once per class loader, so the provider is registered once
        // however many PalmInitialize objects are made.
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {
            @Override
            public void applyKey(@NonNull Context ctx, @NonNull String appId, int serverMode) {
                //初始化服务
                try {
                    // Mode 2 wins when it is requested or when the system property
                    // debug.palmsdk.test_mode is true, even if serverMode is 3. serverMode 3
                    // selects mode 3. Any other value leaves both fields as they were.
                    // BaseModeApp.MODE and PalmConstants.SERVER_MODE are always written together
                    // and kept equal.
                    if (serverMode == 2 || SystemPropUtils.getBoolean(ctx, "debug.palmsdk.test_mode", false)) {
                        BaseModeApp.MODE = 2;
                        PalmConstants.SERVER_MODE = 2;
                    } else if (serverMode == 3) {
                        BaseModeApp.MODE = 3;
                        PalmConstants.SERVER_MODE = 3;
                    }
                } catch (Exception e) {
                    // An error while choosing the mode is only logged, and the key step below
                    // still runs.
                    Logger.log(Log.getStackTraceString(e));
                }
                // This is a separate try, so a failure in the mode step cannot skip MccUtils.init,
                // the app id or the key request.
                try {
                    MccUtils.init(ctx);
                    AppInfoProvider.getInstance().setAppId(appId);
                    // The three nested checks mean a request goes out only when keys are enabled,
                    // not yet applied and the network is connected. An offline call sends nothing,
                    // and the next applyKey call tries again because the applied flag is still
                    // false.
                    if (AccountManager.getInstance().isKeyEnabled()) {
                        if (!AccountManager.getInstance().isKeyApplied()) {
                            if (NetworkUtils.getInstance().isConnected(ctx)) {
                                ApiRequester apiRequester = new ApplyKeyRequester();
                                ApplyKeyReq req = new ApplyKeyReq();
                                req.publicKey = AccountManager.getInstance().getPublicKey(ctx);
                                req.keyId = AccountManager.getInstance().getKeyId(ctx);
                                // setKeyApplied(true) is called only from this onSuccess, so a
                                // request that does not succeed leaves the flag unset and a later
                                // applyKey sends the key again.
                                apiRequester.request(ctx, req, new ApiCallback<BaseData>(ctx, "", BaseData.class) {
                                    @Override
                                    public void onSuccess(int code, BaseData response, String contentType) {

                                        AccountManager.getInstance().setKeyApplied(true);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
            }

            @Override
            public boolean isLogged(@NonNull Context ctx) {
                return false;
            }

            @Override
            public void setToken(@NonNull Context ctx, String token, String tokenSecret) {

            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public boolean refreshToken(@NonNull Context context, String appId, PalmID.IPalmApiListener<String> listener) {
                return false;
            }

            @Override
            public long getTokenExpiredTs(@NonNull Context context) {
                return 0;
            }

            @Override
            public void getLoginRecord(Context context, int i, PalmID.IPalmApiListener<String> listener) {

            }

            @Override
            public String getAccountInfo(@NonNull Context ctx) {
                return null;
            }

            @Override
            public void silentLogin(Context context, String s) {

            }

            @Override
            public void silentLogout(Context context, boolean b) {

            }

            @Override
            public void showBindPhoneDialog(Activity activity) {

            }
        });
    }
}
