package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The key-application request: the device's public key (Base64 X.509) and its key id.
 */
public class ApplyKeyReq implements Serializable {
    public String publicKey;
    public String keyId;
}
