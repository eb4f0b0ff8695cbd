/*
 * Checks BaseActivity's shared screen behaviour under Robolectric: locale and layout direction,
 * how strings resolve on API 24, the loading dialog and toasts, hiding the keyboard on touches,
 * formatted strings and intent extras, and BasePresenter's attach and detach. Each test builds a
 * new activity with setup(), so the steps from create to resume have run before the checks.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.transsion.xuanniao.account.R;

import mvp.MvpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A single-pointer event at (x, y), with now as both its down time and its event time.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void followsTheDefaultLocaleAndTheDynamicTheme() {
        // The default locale is global to the JVM, so it is saved here and put back in finally for
        // the tests that follow.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            // Arabic is written right to left. The activity takes both its layout direction and
            // its configuration locale from the default locale.
            assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
            assertEquals("ar", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(R.style.XNAppTheme, activity.getThemeResId());
        } finally {
            Locale.setDefault(before);
        }
        // Once the locale is put back, a new activity lays out left to right, so the direction is
        // fixed when the activity is created.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void resolvesStringsInTheDefaultLocaleOnApi24() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // The test overrides SDK_INT so the activity runs as on API 24; finally sets it to 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            // The French cancel string shows that resources follow the default locale on this API
            // level.
            assertEquals("Annuler", activity.getString(android.R.string.cancel));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            Locale.setDefault(before);
        }
    }

    @Test
    public void keepsOneLoadingDialogAndShowsToasts() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.showLoading("Signing in");
        Dialog first = activity.loadingDialog;
        assertTrue(first.isShowing());
        // A second showLoading dismisses the first dialog and stores a new one in loadingDialog,
        // so only one dialog shows at a time.
        activity.showLoading("Still signing in");
        assertFalse(first.isShowing());
        assertTrue(activity.loadingDialog.isShowing());
        activity.dismissLoading();
        assertFalse(activity.loadingDialog.isShowing());

        activity.showToast("Signed in");
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidesTheKeyboardOnATouchOutsideOrAMovePast50Px() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // Runs the main looper's pending work, so the layout is done before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Robolectric reports the focus that a test sets.
        shadowOf(activity).setCurrentFocus(edit);
        edit.requestFocus();
        imm.showSoftInput(edit, 0);
        // The move goes 50 px from the down point and the keyboard stays. The next move is 51 px,
        // which hides it, so the limit is anything past 50.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 151, 50));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        edit.requestFocus();
        imm.showSoftInput(edit, 0);
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // A touch 10 px inside the field's corner keeps the keyboard.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A touch at exactly the field's left x counts as outside.
        assertTrue(activity.isTouchOutsideEditText(edit, touch(MotionEvent.ACTION_UP, at[0], at[1] + 10)));
        // With no field given, no touch counts as outside.
        assertFalse(activity.isTouchOutsideEditText(null, touch(MotionEvent.ACTION_UP, 0, 0)));
        // The field's top plus its height is just below its bottom edge, so this touch is outside
        // and hides the keyboard.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 10, at[1] + edit.getHeight()));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(activity.isKeyboardShowing());
    }

    @Test
    public void formatsStringsAndReadsExtras() {
        Intent intent = new Intent().putExtra("bind", true).putExtra("phone", "12345");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // 60 fills the placeholder and gives "Resend (60 s)".
        assertEquals("Resend (60 s)", activity.getFormattedString(R.string.xn_resend_code, 60));
        // An argument that does not fit the placeholder, or an invalid resource id, gives ""
        // instead of throwing.
        assertEquals("", activity.getFormattedString(R.string.xn_resend_code, "sixty"));
        assertEquals("", activity.getFormattedString(-1));
        assertTrue(activity.getBoolExtra("bind"));
        // A missing boolean extra reads as false, and a missing string extra reads as null.
        assertFalse(activity.getBoolExtra("missing"));
        assertEquals("12345", activity.getStringExtra2("phone"));
        assertNull(activity.getStringExtra2("missing"));
    }

    @Test
    public void presenterHoldsItsViewUntilDetached() {
        BasePresenter<MvpView> presenter = new BasePresenter<>();
        MvpView view = new MvpView() { };
        // While attached, getView returns the same object that was passed in. After detachView it
        // returns null, and isViewAttached is false.
        presenter.attachView(view);
        assertTrue(presenter.isViewAttached());
        assertSame(view, presenter.getView());
        presenter.detachView();
        assertFalse(presenter.isViewAttached());
        assertNull(presenter.getView());
    }
}
