/*
 * Loads the device key pair lazily, on the first call to any of the three key getters. loadKeys
 * reads the stored pair from AccountPreferences when a key id is stored there; otherwise it makes
 * a 1024-bit RSA pair and a random UUID id and stores all three. The key id is the loaded marker,
 * and it is checked and set under this object's lock. RsaUtils.decrypt reads privateKey straight
 * from the field, so a key getter must have run before it.
 */
package core;

import android.content.Context;
import android.util.Base64;

import com.transsion.xuanniao.account.model.data.AccountRes;

import prefs.AccountPreferences;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The account that is signed in, if any, and the device's RSA key pair with its id. The pair is
 * made once and kept in AccountPreferences; the server learns it through applyKey, which marks it
 * applied.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    /**
     * Starts true and is read through isKeyEnabled; the tests turn it off to check that no key
     * call goes out.
     */
    public boolean keyEnabled = true;
    /**
     * volatile, so a change made on one thread is seen by readers on any other thread without
     * locking.
     */
    public volatile boolean keyApplied;
    /**
     * null while no one is signed in.
     */
    public AccountRes account;
    // Base64 of the X.509 public key and the PKCS#8 private key, once loaded.
    public String publicKey;
    public String privateKey;
    public String keyId;

    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isKeyEnabled() {
        return keyEnabled;
    }

    public boolean isKeyApplied() {
        return keyApplied;
    }

    public void setKeyApplied(boolean keyApplied) {
        this.keyApplied = keyApplied;
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public AccountRes getAccount() {
        return account;
    }

    /**
     * Each key getter calls loadKeys first, so the first of them may read storage or make a key
     * pair; later calls return the fields as they were set.
     */
    public String getPublicKey(Context ctx) {
        loadKeys(ctx);
        return publicKey;
    }

    public String getPrivateKey(Context ctx) {
        loadKeys(ctx);
        return privateKey;
    }

    public String getKeyId(Context ctx) {
        loadKeys(ctx);
        return keyId;
    }

    /**
     * synchronized, so two first calls on different threads cannot make two different pairs; once
     * keyId is set, later calls return at once.
     */
    private synchronized void loadKeys(Context ctx) {
        if (keyId != null) {
            return;
        }
        AccountPreferences prefs = AccountPreferences.getInstance(ctx);
        // The stored key id decides the branch. The two key strings are read as they were saved,
        // or null if they are absent.
        String storedId = prefs.preferences.getString(AccountPreferences.KEY_KEY_ID, null);
        if (storedId != null) {
            publicKey = prefs.preferences.getString(AccountPreferences.KEY_PUBLIC_KEY, null);
            privateKey = prefs.preferences.getString(AccountPreferences.KEY_PRIVATE_KEY, null);
            keyId = storedId;
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Key generation runs on the caller's thread while it holds this object's lock.
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            // NO_WRAP keeps each key on one Base64 line, with no line breaks in storage or in the
            // request.
            publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
            privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception in an unchecked one; keyId stays null, so the next call
            // tries again.
            throw new IllegalStateException(e);
        }
        // keyId is set only after both keys, so a failure above leaves the pair marked as not
        // loaded.
        keyId = UUID.randomUUID().toString();
        // The editor queues all three values, and save() applies them in one asynchronous write;
        // the fields can be used before that write ends.
        prefs.editor.putString(AccountPreferences.KEY_PUBLIC_KEY, publicKey)
                .putString(AccountPreferences.KEY_PRIVATE_KEY, privateKey)
                .putString(AccountPreferences.KEY_KEY_ID, keyId);
        prefs.save();
    }
}
