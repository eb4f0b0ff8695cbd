/*
 * Robolectric tests that drive the account form widgets through their setters, clicks and focus
 * listeners, then read back visibility, length limits, line colors, texts and saved state. The
 * helpers at the top unpack the first input filter and a ColorDrawable background, and run a full
 * layout pass, so each test can assert on plain numbers. Each test's listeners share one int
 * counter to record how many callbacks fired. JUnit builds a fresh instance for each test method,
 * so the counter and the activity start new every time.
 */
package com.transsion.xuanniao.account.comm.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.transsion.xuanniao.account.R;

import prefs.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {
    /**
     * setup() runs the activity through create, start and resume, so every widget built on it gets
     * a themed context in which color and string resources resolve.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The counter is a one-element array so lambdas can change it; a plain int local or field
     * would have to be effectively final or be reached through this.
     */
    private final int[] calls = new int[1];

    /**
     * Reads only filters[0] and casts it, so it assumes the widget puts its LengthFilter first;
     * any other filter in that slot throws ClassCastException.
     */
    private static int maxLength(EditText edit) {
        return ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax();
    }

    private int color(int id) {
        return activity.getColor(id);
    }

    /**
     * Only works for lines colored with a plain color background; a drawable of any other type
     * makes the cast throw.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Measures at exactly 1080 px wide with no height limit, then lays out at the measured size;
     * without this pass getLeft, getRight and getWidth all stay 0.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Checks that the edit box has real width and starts at or after the right edge of the
     * country-code area, so the two do not overlap in left-to-right layout.
     */
    private static void assertFieldBesideCode(AccountInput input) {
        layOut(input);
        assertTrue(input.getEdit().getWidth() > 0);
        assertTrue(input.getEdit().getLeft() >= input.accountLeftLayout.getRight());
    }

    /**
     * Calls the installed focus listener directly rather than requesting focus, so no window focus
     * is needed; it throws NullPointerException if the widget set no listener.
     */
    private void focus(EditText edit, boolean hasFocus) {
        edit.getOnFocusChangeListener().onFocusChange(edit, hasFocus);
    }

    @Test
    public void accountInputSwitchesModeByText() {
        AccountInput input = new AccountInput(activity);
        // Three digits ("138") give type 3, show the code area, hide the logo and limit input to
        // 15 characters.
        input.getEdit().setText("138");
        assertEquals(3, input.getType());
        assertEquals(View.VISIBLE, input.accountLeftLayout.getVisibility());
        assertEquals(View.GONE, input.logo.getVisibility());
        assertEquals(15, maxLength(input.getEdit()));
        assertFieldBesideCode(input);

        // Text with an @ gives type 2, hides the code area and raises the limit to 100.
        input.getEdit().setText("ab@mail.com");
        assertEquals(2, input.getType());
        assertEquals(View.GONE, input.accountLeftLayout.getVisibility());
        assertEquals(100, maxLength(input.getEdit()));

        // Two digits ("13") are not enough for the phone mode and give type 1 with a limit of 50.
        input.getEdit().setText("13");
        assertEquals(1, input.getType());
        assertEquals(50, maxLength(input.getEdit()));

        input.setText("abc");
        // With user-name support turned on, letters stay type 1 and text containing @ still
        // becomes type 2.
        input.setSupportUserName(true);
        assertEquals(1, input.getType());
        input.setText("a@b");
        assertEquals(2, input.getType());

        // After setOnlyPhoneNum, two digits ("12") already show the code area and hide the logo,
        // unlike "13" above.
        input.setOnlyPhoneNum();
        input.getEdit().setText("12");
        assertEquals(View.VISIBLE, input.accountLeftLayout.getVisibility());
        assertEquals(View.GONE, input.logo.getVisibility());
        assertFieldBesideCode(input);
    }

    @Test
    public void accountInputCodeAreaFocusAndAnalytics() {
        AccountInput input = new AccountInput(activity, null);
        input.setInputListener(() -> calls[0]++);
        // Two clicks on the code text leave the counter at 1, so only one of them reaches the
        // listener.
        input.ccText.performClick();
        input.ccText.performClick();
        assertEquals(1, calls[0]);
        input.setCc("+1234");
        // After a five-character code such as "+1234" the text size is 12 sp, i.e. 12 times
        // scaledDensity in pixels; a scaledDensity of 1 gives 12 px.
        assertEquals(12 * activity.getResources().getDisplayMetrics().scaledDensity, input.ccText.getTextSize(), 0.01);

        input.setText("ab@mail.com");
        // Gaining focus colors line1 with the primary fill; losing it turns line gray.
        focus(input.getEdit(), true);
        assertEquals(color(R.color.os_fill_primary_color), background(input.findViewById(R.id.line1)));
        focus(input.getEdit(), false);
        assertEquals(color(R.color.os_gray_secondary_color), background(input.findViewById(R.id.line)));
        assertEquals("account_fill_cl type=Mail length=11", ShadowLog.getLogsForTag("AthenaImpl").get(0).msg);

        // With user-name support on, a further focus loss adds no second log line.
        input.setSupportUserName(true);
        focus(input.getEdit(), false);
        assertEquals(1, ShadowLog.getLogsForTag("AthenaImpl").size());
    }

    @Test
    public void phoneInputParsesCodeAndNumber() {
        PhoneInput input = new PhoneInput(activity);
        input.setInputListener(() -> calls[0]++);
        // The text before the dash becomes the code and the text after it becomes the number:
        // "86-12345" gives "12345" and a code containing "+86".
        input.setPhoneAndCC("86-12345");
        assertEquals("12345", input.getText());
        assertTrue(input.getCc().contains("+86"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The code view's left padding is 10 dp rounded to pixels; at density 1.5 that is (int)(15
        // + 0.5) = 15.
        assertEquals((int) (10 * density + 0.5f), input.countryCodeView.getPaddingLeft());
        // A code with an empty number must not throw, and a code with no dash still leaves "12345"
        // as the number.
        input.setPhoneAndCC("86-");
        input.setPhoneAndCC("8612345");
        assertEquals("12345", input.getText());

        // Clicking the code view fires the input listener once.
        input.countryCodeView.performClick();
        assertEquals(1, calls[0]);
        focus(input.getEdit(), true);
        // Focus colors the line under the code with xn_line_s.
        assertEquals(color(R.color.xn_line_s), background(input.findViewById(R.id.ccLine)));
        focus(input.getEdit(), false);
        assertEquals(color(R.color.os_gray_secondary_color), background(input.findViewById(R.id.line)));

        // The max_length and show_line attributes set a filter limit of 5 and hide the line as
        // INVISIBLE, not GONE.
        PhoneInput limited = new PhoneInput(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max_length, "5").addAttribute(R.attr.show_line, "false").build());
        assertEquals(5, maxLength(limited.getEdit()));
        assertEquals(View.INVISIBLE, limited.findViewById(R.id.line).getVisibility());
    }

    @Test
    public void smsCodeInputCountsDownFromTheCloudConfig() {
        // The config is stored before the widget is created, so the count-down uses the 60 s
        // remainTime of the type 8 item instead of the 100 s seen when nothing is stored.
        AccountPreferences.getInstance(activity).preferences.edit().putString(AccountPreferences.KEY_CLOUD_CONFIG,
                "{\"cloudClientConfigs\":[{\"type\":8,\"configMap\":{\"remainTime\":\"60\"}}]}").commit();
        SmsCodeInput input = new SmsCodeInput(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hint_resource, "SMS code").build());
        // hint_resource is given a literal string here, and it shows up unchanged as the hint.
        assertEquals("SMS code", input.getEdit().getHint().toString());
        input.setSmsCodeListener(new SmsCodeInput.SmsCodeListener() {
            @Override
            public void onGetCodeClick() {
                // Adds 10, not 1, so the total shows which of the two callbacks ran: 10 after the
                // click, 11 once the count-down also finishes.
                calls[0] += 10;
            }

            @Override
            public void onCountDownFinish() {
                calls[0]++;
            }
        });
        input.getCodeView.performClick();
        assertEquals(10, calls[0]);

        input.setGetCodeEnable(false);
        // Idling the looper lets the first tick run, which writes the remaining seconds into the
        // button text.
        input.startCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Resend (60 s)", input.getCodeView.getText().toString());
        // Disabling while counting keeps the count-down text and leaves the button disabled.
        input.setGetCodeEnable(false);
        assertEquals("Resend (60 s)", input.getCodeView.getText().toString());
        assertFalse(input.getCodeView.isEnabled());
        // 61 s of looper time outlasts the 60 s count, so counting stops and onCountDownFinish
        // adds 1, giving 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(input.isCounting());
        assertEquals(11, calls[0]);
        // After a finished count, enabling shows "Resend"; a widget that never counted shows "Get
        // code".
        input.setGetCodeEnable(true);
        assertEquals("Resend", input.getCodeView.getText().toString());

        input.resetCountDown();
        // A start 20 s in the past leaves about 40 s. The lower bound of 39000 allows for time
        // spent while the test runs.
        input.resumeCountDown(System.currentTimeMillis() - 20000);
        assertTrue(input.isCounting());
        assertTrue(input.getMillisInFuture() <= 40000 && input.getMillisInFuture() > 39000);
        input.resetCountDown();
        assertEquals(60000, input.getMillisInFuture());
        // After a reset, a start 70 s ago (past the 60 s limit) leaves millisInFuture at the full
        // 60000.
        input.resumeCountDown(System.currentTimeMillis() - 70000);
        assertEquals(60000, input.getMillisInFuture());

        input.setError(true);
        // setError turns the SMS line red.
        assertEquals(color(R.color.os_red_basic_color), background(input.findViewById(R.id.smsLine)));
    }

    @Test
    public void smsCodeInputDefaultsTo100Seconds() {
        SmsCodeInput input = new SmsCodeInput(activity);
        // No config is stored in this test, so the count falls back to 100 s.
        assertEquals(100000, input.getMillisInFuture());
        input.setGetCodeEnable(true);
        assertEquals("Get code", input.getCodeView.getText().toString());
    }

    @Test
    public void captchaInputShowsTheImageAndKeepsItsState() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×16 PNG encoded as Base64 is the form setImageBitmap takes.
        Bitmap.createBitmap(40, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String captcha = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        CaptchaCodeInput input = new CaptchaCodeInput(activity);
        input.setCaptchaListener(() -> calls[0]++);
        input.setImageBitmap(captcha);
        // The decoded bitmap keeps the source width of 40.
        assertEquals(40, ((BitmapDrawable) input.captchaImage.getDrawable()).getBitmap().getWidth());
        // Tapping the image calls the captcha listener once.
        input.captchaImage.performClick();
        assertEquals(1, calls[0]);
        input.setError(true);
        assertEquals(color(R.color.os_red_basic_color), background(input.findViewById(R.id.line)));

        input.setText("x7k2");
        input.setVisibility(View.GONE);
        Bundle state = new Bundle();
        // saveState writes the typed text, the visibility and the image, so the widget restored
        // from the bundle shows "x7k2", GONE and a 16 px-high bitmap.
        input.saveState(state);
        CaptchaCodeInput restored = new CaptchaCodeInput(activity, null);
        restored.restoreState(state);
        assertEquals("x7k2", restored.getText());
        assertEquals(View.GONE, restored.getVisibility());
        assertEquals(16, ((BitmapDrawable) restored.captchaImage.getDrawable()).getBitmap().getHeight());

        Bundle empty = new Bundle();
        // A widget with no text and no image writes neither key.
        new CaptchaCodeInput(activity, null).saveState(empty);
        assertFalse(empty.containsKey("cc_text"));
        assertFalse(empty.containsKey("cc_captcha"));
    }

    @Test
    public void behaviorVerifyInputStates() {
        BehaviorVerifyInput input = new BehaviorVerifyInput(activity);
        input.setVerifyListener(() -> calls[0]++);
        assertEquals("Tap to verify", input.behaviorText.getText().toString());
        // In the starting state the refresh icon is INVISIBLE and a tap on the text calls the
        // listener.
        assertEquals(View.INVISIBLE, input.refreshIcon.getVisibility());
        input.behaviorText.performClick();
        assertEquals(1, calls[0]);

        // State 2 shows the failure text in the failure color, makes the refresh icon visible and
        // turns the line red.
        input.setState(2);
        assertEquals("Verification failed", input.behaviorText.getText().toString());
        assertEquals(color(R.color.xn_behavior_verify_fail), input.behaviorText.getCurrentTextColor());
        assertEquals(View.VISIBLE, input.refreshIcon.getVisibility());
        assertEquals(color(R.color.os_red_basic_color), background(input.findViewById(R.id.line)));
        // In right-to-left layout the text lies at or right of the icon's right edge, so the icon
        // moves to the left side.
        input.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        layOut(input);
        assertTrue(input.behaviorText.getLeft() >= input.refreshIcon.getRight());
        // In state 2 the text and icon clicks together add only one call, giving 2.
        input.behaviorText.performClick();
        input.refreshIcon.performClick();
        assertEquals(2, calls[0]);

        Bundle state = new Bundle();
        input.saveState(state);
        BehaviorVerifyInput restored = new BehaviorVerifyInput(activity, null);
        // useRadiusBg is set before restoring so that state 1 later picks the rounded green
        // background.
        restored.useRadiusBg = true;
        restored.restoreState(state);
        assertEquals(2, restored.getState());
        assertEquals(View.VISIBLE, restored.refreshIcon.getVisibility());
        // State 1 shows "Verified", and the content background is created from
        // xn_brand_radius_green_bg.
        restored.setState(1);
        assertEquals("Verified", restored.behaviorText.getText().toString());
        assertEquals(R.drawable.xn_brand_radius_green_bg, shadowOf(restored.contentLayout.getBackground()).getCreatedFromResId());
    }
}
