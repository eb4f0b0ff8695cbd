/*
 * Runs the key call end to end against a local account server that is started for each test. A
 * system property points ApiRequester at that server, the key-applied flag is cleared first, and
 * each applyKey waits for the executor to finish the request. The tests check that the key is sent
 * once and then skipped, that failed calls leave it unapplied until a later call succeeds, that no
 * call goes out when keys are off or the device is offline, and how the mode argument sets the two
 * mode fields.
 */
package com.transsion.xuanniao.account.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import accountserver.AccountServer;
import appinfo.AppInfoProvider;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.XNManager;
import core.AccountManager;
import net.ApiRequester;
import tech.palm.lib.net.BaseModeApp;
import util.MccUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.getInstance();
    private AccountServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer();
        address = server.start();
        System.setProperty(ApiRequester.SERVER_SETTING, address);
        // The flag lives in the AccountManager singleton, so each test sets it to false at the
        // start.
        accounts.setKeyApplied(false);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the setting, so code run after this test fails with no server rather than
        // reaching a closed port.
        System.clearProperty(ApiRequester.SERVER_SETTING);
    }

    /** Loads PalmInitialize as the host SDK does, calls the provider it registers, and waits for the request. */
    private void applyKey(int serverMode) throws Exception {
        Class.forName(PalmInitialize.class.getName());
        XNManager.getInstance().getAccountProvider().applyKey(ctx, "app-1", serverMode);
        // The executor has one thread, so this empty task finishes only after the queued key
        // request.
        ApiRequester.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void applyKeyRegistersTheDeviceKeyOnce() throws Exception {
        // Operator 46001 gives the MCC 460, its first three digits, which is checked below.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        applyKey(1);
        assertEquals(accounts.getPublicKey(ctx), server.keys.get(accounts.getKeyId(ctx)));
        assertTrue(accounts.isKeyApplied());
        assertEquals("app-1", AppInfoProvider.getInstance().getAppId());
        assertEquals("460", MccUtils.mcc);

        // With the key already applied, the second call does not reach the server, so the count
        // stays at 1.
        applyKey(1);
        assertEquals(1, server.keyCalls.get());
    }

    @Test
    public void aKeyThatWasNotTakenIsSentAgainByTheNextCall() throws Exception {
        // The server does not serve this path, so it answers with an error status and the call
        // fails.
        System.setProperty(ApiRequester.SERVER_SETTING, address + "/missing");
        applyKey(1);
        assertFalse(accounts.isKeyApplied());

        // With the server stopped, the connection fails and the flag stays false.
        server.stop();
        System.setProperty(ApiRequester.SERVER_SETTING, address);
        applyKey(1);
        assertFalse(accounts.isKeyApplied());

        // A new server receives the same stored pair and id, since AccountManager keeps them once
        // loaded.
        server = new AccountServer();
        System.setProperty(ApiRequester.SERVER_SETTING, server.start());
        applyKey(1);
        assertTrue(accounts.isKeyApplied());
        assertEquals(accounts.getPublicKey(ctx), server.keys.get(accounts.getKeyId(ctx)));
    }

    @Test
    public void noRequestOfflineOrWithKeysOff() throws Exception {
        // Keys are turned off for one call. The finally block turns them back on even if applyKey
        // throws.
        accounts.keyEnabled = false;
        try {
            applyKey(1);
        } finally {
            accounts.keyEnabled = true;
        }
        // With no active network, NetworkUtils reports the device offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        applyKey(1);
        // Neither call reached the server, yet the app id is still recorded.
        assertEquals(0, server.keyCalls.get());
        assertFalse(accounts.isKeyApplied());
        assertEquals("app-1", AppInfoProvider.getInstance().getAppId());
    }

    @Test
    public void serverModeFollowsTheCallAndTheTestProperty() throws Exception {
        // Both fields start at 1. Mode 5 leaves them at 1; mode 3 sets both fields to 3; mode 2
        // sets the SDK field to 2.
        BaseModeApp.MODE = PalmConstants.SERVER_MODE = 1;
        applyKey(5);
        assertEquals(1, BaseModeApp.MODE);
        assertEquals(1, PalmConstants.SERVER_MODE);
        applyKey(3);
        assertEquals(3, BaseModeApp.MODE);
        assertEquals(3, PalmConstants.SERVER_MODE);
        applyKey(2);
        assertEquals(2, PalmConstants.SERVER_MODE);

        BaseModeApp.MODE = PalmConstants.SERVER_MODE = 3;
        // With the test-mode property true, a call with mode 3 leaves both fields at 2.
        ShadowSystemProperties.override("debug.palmsdk.test_mode", "true");
        applyKey(3);
        assertEquals(2, BaseModeApp.MODE);
        assertEquals(2, PalmConstants.SERVER_MODE);
    }
}
