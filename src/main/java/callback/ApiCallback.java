package callback;

import android.content.Context;

/**
 * What an ApiRequester hands a call's outcome to: onSuccess with the reply read into responseClass,
 * then onFinish, which comes in every case. tag names the call in the log.
 */
public abstract class ApiCallback<T> {
    public final Context context;
    public final String tag;
    public final Class<T> responseClass;

    public ApiCallback(Context context, String tag, Class<T> responseClass) {
        this.context = context;
        this.tag = tag;
        this.responseClass = responseClass;
    }

    public abstract void onSuccess(int code, T response, String contentType);

    public abstract void onFinish();
}
