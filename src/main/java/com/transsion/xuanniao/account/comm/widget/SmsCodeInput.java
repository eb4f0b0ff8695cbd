/*
 * An SMS-code entry field with a get-code button that also serves as the countdown label. The
 * constructor inflates the layout, applies the attributes, sets the countdown length from
 * CloudConfigRes.getCount (used as seconds) and wires focus and click handling. A tap goes to
 * SmsCodeListener.onGetCodeClick. The caller then calls startCountDown, which rewrites the button
 * text every tick and, at the end, clears counting and calls onCountDownFinish. resumeCountDown
 * continues a countdown from a saved start time, and resetCountDown discards the timer and
 * restores the configured length.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import listener.SafeClickListener;

public class SmsCodeInput extends FrameLayout {
    public EditText edit;
    public TextView getCodeView;
    public EditFocusListener editFocusListener;
    public SmsCodeListener smsCodeListener;
    /**
     * counting is true from startCountDown until onFinish. firstRequest turns false on the first
     * start, which switches the button label from get-code to resend.
     */
    public boolean counting = false, firstRequest = true;

    public CountDownTimer countDownTimer;
    // 总时间, 默认100秒
    public long millisInFuture = 100 * 1000;
    // 间隔时间
    public long countDownInterval = 1000;

    public SmsCodeInput(Context context) {
        this(context, null);
    }

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_input, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);
        // This replaces the 100-second default, multiplying the configured count by 1000 to get
        // milliseconds.
        millisInFuture = CloudConfigRes.getCount(context) * 1000;
        initViews();
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public boolean isCounting() {
        return counting;
    }

    // 开始计时
    public void startCountDown() {
        firstRequest = false;
        counting = true;
        edit.requestFocus();
        // The timer is built once and reused, and its length is fixed when it is built. A later
        // change to millisInFuture only takes effect after resumeCountDown or resetCountDown sets
        // the timer to null.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @SuppressLint("StringFormatInvalid")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59,999 ms left shows as 59.
                    getCodeView.setText(getContext()
                            .getString(R.string.xn_resend_code, millisUntilFinished /1000));
                }

                @Override
                public void onFinish() {
                    counting = false;
                    if (smsCodeListener != null)
                        smsCodeListener.onCountDownFinish();
                }
            };
        }
        countDownTimer.start();
    }

    // 恢复倒计时
    public void resumeCountDown(long endTime) {
        // endTime is used as the moment the countdown began. Example: with a length of 60,000 ms
        // and endTime 20,000 ms ago, 40,000 ms remain and a 40-second countdown starts. Once 60
        // seconds or more have passed, nothing happens.
        if (endTime + millisInFuture > System.currentTimeMillis()) {
            // Must be set before startCountDown reads it, and an old timer is dropped so that a new
            // one takes it. The reduced value stays until resetCountDown restores the configured one.
            setMillisInFuture(endTime + millisInFuture - System.currentTimeMillis());
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // This runs before startCountDown sets counting. If no countdown was running, the
            // label first shows get-code or resend, and the first tick then overwrites it.
            setGetCodeEnable(false);
            startCountDown();
        }
    }

    /**
     * cancel does not call onFinish, so counting and the listener are left untouched here.
     */
    public void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        millisInFuture = CloudConfigRes.getCount(getContext()) * 1000;
    }

    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);
        if (enable) {
            setAppearance(getCodeView, R.style.font_get_code_medium);
            // The button reads get-code before any countdown has started, and resend afterwards.
            getCodeView.setText(getContext().getString(firstRequest ? R.string.xn_get_code : R.string.xn_resend));
        } else {
            // While counting, the label text is left to onTick and only the style is changed.
            if (!counting) {
                getCodeView.setText(getContext().getString(firstRequest ? R.string.xn_get_code : R.string.xn_resend));
            }
            setAppearance(getCodeView, R.style.font_get_code_disable_medium);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    public void setAppearance(TextView textView, int resId) {
        // setTextAppearance(int) exists only from API 23; older versions need the Context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(getContext(), resId);
        }
    }

    public EditFocusListener getEditFocus() {
        return editFocusListener;
    }

    public void setEditFocus(EditFocusListener listener) {
        this.editFocusListener = listener;
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * error=false always restores gray, whatever the current focus.
     */
    public void setError(boolean error) {
        View smsLine = findViewById(R.id.smsLine);
        if (error) {
            smsLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_red_basic_color));
        } else {
            smsLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_gray_secondary_color));
        }
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.smsLine);
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            // A local lookup is needed because the edit field is only assigned in initViews, which
            // runs after this method.
            EditText edit = findViewById(R.id.smsEdit);
            edit.setHint(hint);
        }
        typedArray.recycle();
    }

    public final void initViews() {
        edit = findViewById(R.id.smsEdit);
        edit.setOnFocusChangeListener(new SmsFocusListener());
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new GetCodeClickListener());
    }

    public class SmsFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View smsLine = findViewById(R.id.smsLine);
            int colorId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            smsLine.setBackgroundColor(getResources().getColor(colorId));
            AppCompatImageView smsLogoView = findViewById(R.id.smsLogo);
            Drawable drawable = smsLogoView.getDrawable();
            @ColorInt int logoColor = getResources()
                    .getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color);
            // The logo's current drawable is tinted in place, to the highlight color while
            // focused.
            drawable.setTint(logoColor);
            if (editFocusListener != null) {
                editFocusListener.onFocusChange(view, hasFocus);
            }
        }
    }

    public class GetCodeClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            // Only the get-code view triggers onGetCodeClick, even if this listener is attached
            // elsewhere.
            if (id == R.id.getCode) {
                if (smsCodeListener != null)
                    smsCodeListener.onGetCodeClick();
            }
        }
    }

    public interface EditFocusListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public interface SmsCodeListener {
        void onGetCodeClick();
        void onCountDownFinish();
    }
}
