package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The part of a decrypted response that EncryptRes.isSafe checks.
 */
public class BaseEncryptRes implements Serializable {
    public String verifyId;
}
