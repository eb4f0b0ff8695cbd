package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on to onSafeClick, and drops a click that comes sooner than MIN_CLICK_INTERVAL
 * after the last one handed on.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 500;
    public long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
