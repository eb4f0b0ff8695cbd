package tech.palm.lib.athena;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics library (tech.palm.lib.athena): events are only written to the
 * log, under the tag AthenaImpl.
 */
public class AthenaImpl {
    private static final AthenaImpl instance = new AthenaImpl();

    public static AthenaImpl getInstance(Context context) {
        return instance;
    }

    public void accountFillCl(String type, int length) {
        Log.i("AthenaImpl", "account_fill_cl type=" + type + " length=" + length);
    }
}
