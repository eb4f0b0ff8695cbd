/*
 * Base Activity that applies locale and theme, manages one loading dialog and hides the soft
 * keyboard in response to touches. attachBaseContext runs first and, when the default locale
 * differs from the system one, wraps the base context in a configuration using the default locale.
 * onCreate then applies the theme before super.onCreate and mirrors the decor view's layout
 * direction to that locale. dispatchTouchEvent stores the down position in downX and downY, which
 * its move branch reads to detect a drag. loadingDialog is shared by showLoading, dismissLoading
 * and onDestroy, and showLoading dismisses any shown dialog before making a new one.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import com.transsion.core.CoreUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import util.Logger;

import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class BaseActivity extends Activity {


    /**
     * These are raw screen coordinates of the last ACTION_DOWN. They are read only by the
     * ACTION_MOVE branch of dispatchTouchEvent.
     */
    public float downX, downY;
    /**
     * Holds the dialog last created by showLoading. It is set to null in onDestroy.
     */
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before the window decor and
        // views are built.
        applyThemeSettings();
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        Locale defLocale;
        // On API 24 and later the first entry of the preferred LocaleList is used. Older versions
        // fall back to Locale.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Window window = getWindow();
        Logger.log("defLocale = " + defLocale + ", window = " + window);
        //按默认语言设置布局方向
        if (defLocale != null && window != null) {
            // For a right-to-left locale such as Arabic this returns View.LAYOUT_DIRECTION_RTL and
            // the whole decor view is mirrored. A null locale or window skips the step.
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(defLocale);
            Logger.log("layoutDirection = " + layoutDirection);
            window.getDecorView().setLayoutDirection(layoutDirection);
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        Locale sysLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Locale defLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Logger.log("sysLocale = " + sysLocale + ", defLocale = " + defLocale);
        // When the locales match, newBase is attached unchanged. Otherwise the default locale is
        // forced onto the JVM default and onto the configuration the activity will use.
        if (sysLocale != defLocale && defLocale != null) {
            try {
                Locale.setDefault(defLocale);
                Resources resources = newBase.getResources();
                Configuration config = resources.getConfiguration();
                // On API 24 and later only config is changed here and is applied through
                // createConfigurationContext below. Older versions change the resources of newBase
                // in place with updateConfiguration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocales(new LocaleList(defLocale));
                } else {
                    config.locale = defLocale;
                    resources.updateConfiguration(config, resources.getDisplayMetrics());
                }
                // From API 24 a new configuration context is made; below that, newBase is used
                // with the resources updated above.
                Context context = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? newBase.createConfigurationContext(config) : newBase;
                // The wrapper's applyOverrideConfiguration copies every field of config over any
                // override passed in, so a later override cannot replace the chosen locale.
                super.attachBaseContext(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty) {
                    @Override
                    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                        overrideConfiguration.setTo(config);
                        super.applyOverrideConfiguration(overrideConfiguration);
                    }
                });
            } catch (Exception e) {
                // If rebuilding the context throws, newBase is attached as is, so every path
                // through this method calls super.attachBaseContext.
                super.attachBaseContext(newBase);
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void applyThemeSettings() {
        try {
            // The dynamic theme is applied only when the sdk_theme_is_dynamic resource flag is
            // true. Any exception, including from getWindow, is logged and theme setup stops
            // there.
            final boolean isDynamicTheme = getResources().getBoolean(R.bool.sdk_theme_is_dynamic);
            //设置主题
            if (isDynamicTheme) {
                int theme = R.style.XNAppTheme;
                Utils.setAppTheme(this, theme, R.style.XNAppTheme_xos, theme);
            }
            //清除浅色导航栏标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
                // Only the light-navigation-bar bit is cleared and the other flags are kept. For
                // example, 0x10 | 0x400 becomes 0x400.
                uiFlag &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(uiFlag);
            }
        }catch (Exception e){
            Logger.log(Log.getStackTraceString(e));
        }
    }

    public void showToast(String message) {
        // The application context is used, so the toast holds no reference to this Activity. The
        // toast is shown centered for the long duration.
        Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public void showLoading(String message) {
        // Nothing is shown while the activity is finishing. If creating the dialog throws, the
        // error is logged and loadingDialog keeps its previous, already dismissed dialog.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        try {
            OSLoadingBottomDialog dialog = new OSLoadingBottomDialog(this);
            dialog.setMessage(message);
            loadingDialog = dialog.create();
            loadingDialog.show();
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            // Keyboard hiding on ACTION_UP happens only when the focused view is an EditText and
            // the touch lies outside it, because isTouchOutsideEditText returns false for any
            // other view.
            if (isTouchOutsideEditText(view, ev)) {
                if (view != null) {
                    hideKeyboard(view.getWindowToken());
                    view.clearFocus();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = ev.getRawX();
            float moveY = ev.getRawY();

            // The drag threshold is 50 pixels on either axis. Down at (100, 200) and a move to
            // (100, 260) is 60 in Y, so the keyboard is hidden and focus cleared.
            if (Math.abs(moveX - downX) > 50 || Math.abs(moveY - downY) > 50) {
                View view = getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view.getWindowToken());
                    view.clearFocus();
                }
            }
        }
        // Every event, including those that hid the keyboard, still goes on to the normal
        // dispatch.
        return super.dispatchTouchEvent(ev);
    }


    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] coordinate = {0, 0};
            v.getLocationInWindow(coordinate);
            // ev.getX and ev.getY are compared with the view's location in its window using strict
            // bounds, so a touch exactly on an edge counts as outside. For an EditText at (0, 300)
            // sized 400 by 100, a tap at (200, 350) is inside and gives false.
            return !(ev.getX() > coordinate[0] && ev.getX() < coordinate[0] + v.getWidth() && ev.getY() > coordinate[1] && ev.getY() < coordinate[1] + v.getHeight());
        }
        return false;
    }


    /**
     * This is the same bounds test as isTouchOutsideEditText but without the EditText check, and
     * it returns false for a null view.
     */
    public boolean isTouchInsideView(View v, MotionEvent ev) {
        if (v == null) {
            return false;
        }
        int[] coordinate = {0, 0};
        v.getLocationInWindow(coordinate);
        return ev.getX() > coordinate[0] && ev.getX() < coordinate[0] + v.getWidth() && ev.getY() > coordinate[1] && ev.getY() < coordinate[1] + v.getHeight();
    }

    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with an explicit force
            // request. A null token does nothing.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and its reference dropped, so the destroyed activity keeps no
        // dialog.
        dismissLoading();
        loadingDialog = null;
    }

    public final String getFormattedString(int id, Object... obj) {
        String str = "";
        // An id of -1 gives "". A format mismatch, such as %d given a String, is printed and also
        // gives "". Other exceptions, for example a missing resource, propagate to the caller.
        if (id == -1) {
            return str;
        }
        try {
            str = getString(id, obj);
        } catch (IllegalFormatConversionException exp) {
            exp.printStackTrace();
        } catch (UnknownFormatConversionException exp) {
            exp.printStackTrace();
        }
        return str;
    }

    public boolean getBoolExtra(String name) {
        try {
            // Any exception while reading the intent's extras is reported as false.
            return getIntent().getBooleanExtra(name, false);
        } catch (Exception e) {
            return false;
        }
    }

    public String getStringExtra2(String name){
        try {
            // A missing extra returns null, while an exception returns "", so callers can get
            // either value.
            return getIntent().getStringExtra(name);
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isKeyboardShowing() {
        Rect bounds = new Rect();
        View root = getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(bounds);
        double visibleHeight = bounds.bottom - bounds.top;
        double totalHeight = root.getHeight();
        // The keyboard counts as shown when the visible frame is under 70% of the root height. For
        // a root of 2000, a visible height of 1200 gives 0.6 (shown) and 1500 gives 0.75 (hidden).
        // With a height of 0, the double division gives infinity or NaN and the result is false.
        double rate = visibleHeight / totalHeight;
        if (rate < 0.70) {
            return true; //说明键盘是弹出状态
        }
        return false; //说明键盘是隐藏状态
    }
}
