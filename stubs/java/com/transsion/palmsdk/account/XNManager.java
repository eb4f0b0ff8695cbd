package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

/**
 * Stand-in for the host SDK's XNManager (com.transsion.palmsdk): it keeps the account provider that
 * the account library registers, so that the host can call it.
 */
public class XNManager {
    private static final XNManager instance = new XNManager();
    private AccountProvider accountProvider;

    public static XNManager getInstance() {
        return instance;
    }

    public void setAccountProvider(AccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public interface AccountProvider {
        void applyKey(Context ctx, String appId, int serverMode);

        boolean isLogged(Context ctx);

        void setToken(Context ctx, String token, String tokenSecret);

        String getToken();

        boolean refreshToken(Context context, String appId, PalmID.IPalmApiListener<String> listener);

        long getTokenExpiredTs(Context context);

        void getLoginRecord(Context context, int count, PalmID.IPalmApiListener<String> listener);

        String getAccountInfo(Context ctx);

        void silentLogin(Context context, String info);

        void silentLogout(Context context, boolean clear);

        void showBindPhoneDialog(Activity activity);
    }
}
