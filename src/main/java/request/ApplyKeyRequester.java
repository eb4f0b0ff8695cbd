package request;

import net.ApiRequester;

/**
 * The key-application call: the device's public key and key id (ApplyKeyReq).
 */
public class ApplyKeyRequester extends ApiRequester {
    public static final String PATH = "/account/key/apply";

    public ApplyKeyRequester() {
        super(PATH);
    }
}
