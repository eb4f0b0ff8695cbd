/*
 * Tests how request bodies are built and how encrypted responses are handled: ConfigReq gathers
 * device, app and account facts, CommReq signs only when logged in, and EncryptRes decrypts and
 * checks its data. The AccountManager singleton holds the login; logIn sets a fake account and the
 * After method clears it, so each test starts logged out. encryptForDevice encrypts with the
 * device's own public key so that dataJson can decrypt the result.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import appinfo.AppInfoProvider;
import com.google.gson.Gson;
import core.AccountManager;
import core.ApiRequest;
import prefs.AccountPreferences;
import util.Base64Utils;
import util.RsaUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RequestDataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton, so state set on it would leak into later tests unless logOut
     * clears it.
     */
    private final AccountManager accounts = AccountManager.getInstance();

    @After
    public void logOut() {
        accounts.account = null;
    }

    private void logIn() {
        accounts.account = new AccountRes();
        accounts.account.xuanniaoId = "xn-42";
    }

    /** Does what the server does for this device: Base64 of the data, RSA-encrypted in blocks with its public key. */
    private String encryptForDevice(String json) throws Exception {
        Cipher cipher = Cipher.getInstance(RsaUtils.CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Utils.decode(accounts.getPublicKey(ctx)))));
        // The JSON is Base64-encoded first; the encryption works on that text.
        byte[] plain = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encrypts in 117-byte blocks and appends each block's output; 300 input bytes split into
        // 117, 117 and 66.
        for (int i = 0; i < plain.length; i += 117) {
            out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void configRequestCarriesDeviceAppAndAccountFacts() {
        // The operator "25001" gives the mcc "250", its first three digits.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("25001");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "2.1.0";
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set directly because the shadow's factory leaves it empty, and network
        // is read from it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        AppInfoProvider.getInstance().setAppId("app-1");
        logIn();
        ConfigReq req = ConfigReq.generateReq(ctx);
        assertEquals("250", req.mcc);
        assertEquals("en", req.language);
        assertEquals("app-1", req.appId);
        assertEquals("2.1.0", req.appVersion);
        assertEquals("WIFI", req.network);
        assertEquals("xn-42", req.accountId);

        accounts.account = null;
        // After logging out, the request carries no account id.
        assertNull(ConfigReq.generateReq(ctx).accountId);
    }

    @Test
    public void signedRequestWhenLoggedInOnly() throws Exception {
        ApplyKeyReq param = new ApplyKeyReq();
        param.keyId = "k1";
        // While logged out, generateReq returns the given parameter object itself, unwrapped.
        assertSame(param, CommReq.generateReq(ctx, new ApiRequest("/x"), param));

        logIn();
        // A stored server-time offset of 60000 ms moves signTime forward by 60 s; the upper bound
        // allows 10 s for the test to run.
        AccountPreferences.getInstance(ctx).editor.putLong(AccountPreferences.KEY_SERVER_TIME_OFFSET, 60000).commit();
        long now = System.currentTimeMillis();
        CommReq req = (CommReq) CommReq.generateReq(ctx, new ApiRequest("/account/info"), param);
        // The signature verifies against the sent data and fails for other bytes.
        assertTrue(RsaUtils.verify(req.data.getBytes(StandardCharsets.UTF_8), req.requestSign, accounts.getPublicKey(ctx)));
        assertFalse(RsaUtils.verify("{}".getBytes(StandardCharsets.UTF_8), req.requestSign, accounts.getPublicKey(ctx)));
        assertEquals(accounts.getKeyId(ctx), req.keyId);
        assertEquals("/account/info", req.requestKey);
        assertTrue(req.signTime >= now + 60000 && req.signTime < now + 70000);
        // The signed data holds the parameter's keyId plus signTime as a string.
        Map<?, ?> data = new Gson().fromJson(req.data, Map.class);
        assertEquals("k1", data.get("keyId"));
        assertEquals(req.signTime + "", data.get("signTime"));
    }

    @Test
    public void encryptedResponseDecryptsAndChecks() throws Exception {
        // The 200-character nickname makes the encoded JSON span several 117-byte blocks.
        String json = "{\"verifyId\":\"v-1\",\"nickname\":\"" + "n".repeat(200) + "\"}";
        EncryptRes res = new EncryptRes();
        res.responseData = encryptForDevice(json);
        assertEquals(json, res.dataJson(new ApiRequest("/x")));
        // isSafe is true when verifyId matches and false when it differs; JSON without a verifyId
        // passes.
        assertTrue(res.isSafe(res.dataJson(null), "v-1"));
        assertFalse(res.isSafe(res.dataJson(null), "v-2"));
        assertTrue(res.isSafe("{}", "v-2"));

        // A signature made over the plain JSON with the device private key is still rejected by
        // checkSign.
        res.responseSign = RsaUtils.sign(json.getBytes(StandardCharsets.UTF_8), accounts.getPrivateKey(ctx));
        assertFalse(res.checkSign());
        // Data that was not encrypted decrypts to "" and fails checkSign.
        res.responseData = "not encrypted";
        assertEquals("", res.dataJson(null));
        assertFalse(res.checkSign());
    }
}
