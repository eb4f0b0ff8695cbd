/*
 * Wraps a request body in a signed envelope for a logged-in user. When no user is logged in,
 * generateReq returns the parameter object unchanged, so callers get either the plain body or a
 * CommReq.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import com.google.gson.Gson;

import prefs.AccountPreferences;

import core.ApiRequest;
import core.AccountManager;

import util.RsaUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class CommReq implements Serializable {
    public long signTime;   // UNIX timestamp in milliseconds
    public String requestSign;

    public String data;

    public String requestKey;

    public String keyId;

    public static Object generateReq(Context context, ApiRequest req, Object param) throws Exception {
        if (!AccountManager.getInstance().isLoggedIn()) return param;

        Gson gson = new Gson();
        CommReq r = new CommReq();
        // Shifted by the stored server time offset, e.g. local 1,000,000 ms plus offset 500 gives
        // 1,000,500.
        r.signTime = System.currentTimeMillis() + AccountPreferences.getInstance(context).getServerTimeOffset();

        // The parameter is round-tripped through JSON into a map so signTime can be added as a
        // string field; the signature then covers exactly the text kept in data, as UTF-8 bytes.
        HashMap map = gson.fromJson(gson.toJson(param), HashMap.class);
        map.put("signTime", r.signTime + "");
        r.data = gson.toJson(map);
        r.requestSign = RsaUtils.sign(r.data.getBytes(StandardCharsets.UTF_8), AccountManager.getInstance().getPrivateKey(context));
        // The call the request is signed for.
        r.requestKey = req.path;
        r.keyId = AccountManager.getInstance().getKeyId(context);
        return r;
    }
}
