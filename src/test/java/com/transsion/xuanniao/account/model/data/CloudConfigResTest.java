/*
 * Tests that CloudConfigRes reads each setting from the JSON stored under the cloud-config
 * preference key, and falls back to defaults when no config, item or value is stored. The store
 * helper writes a config with version v9, a valid period of 5000 ms and the given timestamp, with
 * the item list spliced in.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.*;

import android.content.Context;

import prefs.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigResTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * items is inserted into the JSON unescaped, so it must be valid, comma-separated item
     * objects.
     */
    private void store(long timeStamp, String items) {
        AccountPreferences.getInstance(ctx).editor.putString(AccountPreferences.KEY_CLOUD_CONFIG,
                "{\"versionId\":\"v9\",\"validPeriod\":5000,\"timeStamp\":" + timeStamp
                        + ",\"cloudClientConfigs\":[" + items + "]}").commit();
    }

    @Test
    public void readsEachSettingFromTheStoredConfig() {
        // A timestamp of now keeps the config inside its 5000 ms period.
        store(System.currentTimeMillis(), "{\"type\":8,\"configMap\":{\"remainTime\":\"45\"}},"
                + "{\"type\":15,\"configMap\":{\"privacyVersion\":\"3\",\"userAgreementVersion\":\"2\"}},"
                + "{\"type\":7,\"configMap\":{\"capture-open\":\"true\"}},"
                + "{\"type\":14,\"configMap\":{\"support\":\"Hi Account, Carlcare Account\"}}");
        // Count 45 comes from remainTime in the type 8 item; support returns the first entry of
        // the comma-separated list.
        assertEquals(45, CloudConfigRes.getCount(ctx));
        assertEquals("3", CloudConfigRes.privacyVersion(ctx));
        assertTrue(CloudConfigRes.captureOpen(ctx));
        assertEquals("Hi Account", CloudConfigRes.support(ctx));
        assertEquals("v9", CloudConfigRes.getVersion(ctx));
        assertEquals(5000, CloudConfigRes.getValidPeriod(ctx));
        // Stored just now with a 5000 ms period, so no refresh is needed yet.
        assertFalse(CloudConfigRes.needRefresh(ctx));

        // Agreement is needed until privacyAgree records it; storing a user-agreement version of
        // 1, unlike the config's 2, makes it needed again.
        assertTrue(CloudConfigRes.privacyNeedAgree(ctx));
        CloudConfigRes.privacyAgree(ctx);
        assertFalse(CloudConfigRes.privacyNeedAgree(ctx));
        AccountPreferences.getInstance(ctx).editor.putString(AccountPreferences.KEY_USER_AGREEMENT_VERSION, "1").commit();
        assertTrue(CloudConfigRes.privacyNeedAgree(ctx));
    }

    @Test
    public void defaultsWithoutConfigOrItems() {
        // With nothing stored, the defaults are count 100, refresh needed, a 60000 ms period, an
        // empty version and no agreement needed.
        assertEquals(100, CloudConfigRes.getCount(ctx));
        assertTrue(CloudConfigRes.needRefresh(ctx));
        assertEquals(60000, CloudConfigRes.getValidPeriod(ctx));
        assertEquals("", CloudConfigRes.getVersion(ctx));
        assertEquals("Hi Account,X Account", CloudConfigRes.support(ctx));
        assertFalse(CloudConfigRes.privacyNeedAgree(ctx));

        // A timestamp one day old is far past 5000 ms, so a refresh is needed; a type 8 item with
        // an empty configMap still yields 100.
        store(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "{\"type\":8,\"configMap\":{}}");
        assertEquals(100, CloudConfigRes.getCount(ctx));
        assertTrue(CloudConfigRes.needRefresh(ctx));
        assertFalse(CloudConfigRes.captureOpen(ctx));
        assertEquals("", CloudConfigRes.privacyVersion(ctx));
    }
}
