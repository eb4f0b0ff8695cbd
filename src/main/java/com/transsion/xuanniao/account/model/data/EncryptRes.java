/*
 * Holds an encrypted, signed server response and checks it. responseData is RSA-decrypted and then
 * Base64-decoded; dataJson returns that result as UTF-8 text, checkSign verifies responseSign over
 * the same bytes with a fixed key, and isSafe compares a verifyId inside the decrypted JSON with
 * the one the caller expects.
 */
package com.transsion.xuanniao.account.model.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import core.ApiRequest;

import util.Base64Utils;
import util.RsaUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class EncryptRes implements Serializable {
    public String responseData;
    public String responseSign;

    /**
     * Returns false only when dataJson carries a non-empty verifyId that differs from the expected
     * one; empty JSON or a missing verifyId passes.
     */
    public boolean isSafe(String dataJson, String verifyId) {
        if (!TextUtils.isEmpty(dataJson)) {
            BaseEncryptRes res = new Gson().fromJson(dataJson, BaseEncryptRes.class);
            if (!TextUtils.isEmpty(res.verifyId)) {
                return TextUtils.equals(res.verifyId, verifyId);
            }
        }

        return true;
    }

    /**
     * False when either field is empty, or when decryption, decoding or verification throws.
     */
    public boolean checkSign() {
        if (!TextUtils.isEmpty(responseData) && !TextUtils.isEmpty(responseSign)) {
            try {
                return RsaUtils.verify(Base64Utils.decode(RsaUtils.decrypt(responseData)), responseSign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The data that the server encrypted for this device, as JSON text; "" when it cannot be
     * decrypted.
     */
    public String dataJson(ApiRequest req) {
        try {
            return new String(Base64Utils.decode(RsaUtils.decrypt(responseData)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
