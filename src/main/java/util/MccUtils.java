package util;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.ConfigReq;

/**
 * The mobile country code of the network the device is on, read from the telephony service by
 * init; null when there is none.
 */
public class MccUtils {
    public static String mcc;

    public static void init(Context context) {
        mcc = ConfigReq.getOperatorMccOrLegacy(context);
    }

    /**
     * Reads the code first when init has not found one.
     */
    public static String getMcc(Context context) {
        if (mcc == null) {
            init(context);
        }
        return mcc;
    }
}
