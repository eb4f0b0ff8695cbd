/*
 * Combines a text field with a captcha image that the user taps to request a new one through
 * CaptchaListener.onRefresh. setImageBitmap decodes the image from a string and keeps that string.
 * saveState can then store it, and restoreState can decode it again along with the typed text and
 * the visibility. The underline below the field shows focus through FocusListener and errors
 * through setError, and whichever ran last decides its colour. The constructor inflates the
 * layout, applies the hint and show_line attributes, then wires up the child views.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;

import util.BitmapDecoder;
import listener.SafeClickListener;

public class CaptchaCodeInput extends FrameLayout {
    
    public EditText edit;
    public ImageView captchaImage;
    public CaptchaListener captchaListener;
    /**
     * Raw string of the current captcha, kept for saving and restoring state.
     */
    public String captchaData;
    
    public CaptchaCodeInput(Context context) {
        this(context, null);
    }
    
    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_captcha_input, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);

        initViews();
    }

    public String getText() {
        return edit.getText().toString();
    }


    public void setText(String text) {
        edit.setText(text);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        edit.addTextChangedListener(textWatcher);
    }

    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(String data) {
        captchaData = data;
        // Decoding is left to BitmapDecoder; the view shows whatever it returns.
        Bitmap bitmap = BitmapDecoder.decode(data);
        captchaImage.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        captchaImage.setImageResource(resId);
    }

    public EditText getEdit() {
        return edit;
    }

    public void setError(boolean error) {
        View line = findViewById(R.id.line);
        if (error) {
            // A later focus change recolours the line again, replacing this error colour.
            line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_red_basic_color));
        } else {
            line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_gray_secondary_color));
        }
    }

    public void saveState(Bundle outState) {
        // Empty text and an empty captcha are not written, so on restore the field and image keep
        // what they already show.
        if (!TextUtils.isEmpty(getText())) {
            outState.putString("cc_text", getText());
        }
        if (!TextUtils.isEmpty(captchaData)) {
            outState.putString("cc_captcha", captchaData);
        }
        // Visibility is always saved, so it is restored even when nothing was typed.
        outState.putInt("cc_visibility", getVisibility());
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cc_text")) {
                setText(savedInstanceState.getString("cc_text"));
            }
            if (savedInstanceState.containsKey("cc_captcha")) {
                setImageBitmap(savedInstanceState.getString("cc_captcha"));
            }
            if (savedInstanceState.containsKey("cc_visibility")) {
                setVisibility(savedInstanceState.getInt("cc_visibility"));
            }
        }
    }

    public final void applyAttributes(TypedArray attributes) {
        String hint = attributes.getString(R.styleable.InputView_hint_resource);
        boolean showLine = attributes.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);
        // An empty or missing hint leaves the layout's own hint in place.
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }
        // Recycled after the last read; the array must not be used past this point.
        attributes.recycle();
    }

    public final void initViews() {
        edit = findViewById(R.id.edit);
        captchaImage = findViewById(R.id.captcha);
        captchaImage.setOnClickListener(new CaptchaClickListener());
        // Focus drives both the underline colour and the logo tint.
        edit.setOnFocusChangeListener(new FocusListener());
        // In a right-to-left layout FIT_START, and FIT_END otherwise, both push the
        // image to the end side of the row.
        if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            captchaImage.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            captchaImage.setScaleType(ImageView.ScaleType.FIT_END);
        }
    }

    public interface CaptchaListener {
        void onRefresh();
    }

    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));
            AppCompatImageView captchaLogo = findViewById(R.id.captchaLogo);
            Drawable drawable = captchaLogo.getDrawable();
            // Requires the captchaLogo view to hold a drawable from the layout; its tint switches
            // with focus just as the line colour does.
            drawable.setTint(getResources().getColor(hasFocus ?
                    R.color.xn_input_logo_color_s : R.color.xn_input_logo_color));
        }
    }

    public class CaptchaClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            // Only taps on the captcha image request a new one, and without a listener they are
            // ignored.
            if (v.getId() == R.id.captcha && captchaListener != null) {
                captchaListener.onRefresh();
            }
        }
    }


}
