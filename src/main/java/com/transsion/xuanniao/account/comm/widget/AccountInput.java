/*
 * Account entry field, built from the xn_account_input layout, that changes its look as the text
 * changes. Text of three or more digits is treated as a phone number and shows the country-code
 * area. Other text counts as mail or a user name, depending on supportUserName, and shows an icon.
 * TextChangeWatcher records the length before each edit and passes the size of the change to
 * updateForType, which sets visibility, icon, length limit (15, 100 or 50) and dismisses
 * popupWindow. Focus changes recolor the underlines and logo, report filled text through
 * AthenaImpl and forward to focusListener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;

import listener.SafeClickListener;

import tech.palm.lib.athena.AthenaImpl;

public class AccountInput extends FrameLayout {
    public EditText edit;
    public TextView ccText;
    public ImageView logo;
    public RelativeLayout accountLeftLayout;
    /**
     * This class only queries and dismisses popupWindow and never assigns it.
     */
    public PopupWindow popupWindow;
    public boolean canShowPopView = false;
    public final TextChangeWatcher textWatcher = new TextChangeWatcher();
    public BidiFormatter bidiFormatter;
    public InputListener inputListener;
    /**
     * When true, text counts as mail only if it contains '@'. When false, any text that is not all
     * digits counts as mail.
     */
    public boolean supportUserName;
    /**
     * Set in beforeTextChanged to the length before the edit and read in afterTextChanged to size
     * the change.
     */
    public int textLength;
    public FocusChangeListener focusListener;

    public AccountInput(@NonNull Context context) {
        this(context, null);
    }

    public AccountInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_account_input, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        // initAttributes recycles the TypedArray, so it must not be read after this call.
        initAttributes(typedArray);
        initViews();
        bidiFormatter = BidiFormatter.getInstance();
    }

    public final void initAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        // show_line defaults to true. INVISIBLE hides the line but keeps its space in the layout.
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }
        typedArray.recycle();
    }

    public final void initViews() {
        edit = findViewById(R.id.edit);
        accountLeftLayout = findViewById(R.id.accountLeftL);
        ccText = findViewById(R.id.cc);
        logo = findViewById(R.id.logo);
        ccText.setOnClickListener(new CcClickListener());
        edit.setOnFocusChangeListener(new LineFocusListener());
        edit.addTextChangedListener(textWatcher);
    }

    public void setHint(String hint) {
        edit.setHint(hint);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setCc(String cc) {
        // The country code is wrapped as left-to-right so, for example, "+234" does not display as
        // "234+" in a right-to-left layout. A trimmed length of 5 or more, such as "+1246", uses
        // 12sp. Shorter values such as "+86" use 14sp. Null or blank text leaves the size
        // unchanged.
        ccText.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        if (cc == null || TextUtils.isEmpty(cc) || TextUtils.isEmpty(cc.trim())) {
            return;
        }
        String strTrim = cc.trim();
        if (strTrim.length() >= 5) {
            ccText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        } else {
            ccText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }
    }

    public String getCc() {
        return ccText.getText().toString();
    }

    public void setText(String text) {
        // The length filter is chosen from the new text before it is set, so the old filter cannot
        // cut it. For example, a 40-character email set after a phone number would otherwise be
        // cut to 15.
        if (isMailText(text)) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else if (isPhoneNumber(text)) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        edit.setText(text);
        // The cursor is placed at the end. Setting the text also fires the watcher, which runs
        // updateForType again.
        edit.setSelection(edit.getText().length());
    }

    public void addTextWatcher(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public class CcClickListener extends SafeClickListener {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.cc && inputListener != null) {
                inputListener.onCcClick();
            }
        }
    }

    public class LineFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Both underlines use the primary color while focused and the secondary gray
            // otherwise.
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color));
            findViewById(R.id.line1).setBackgroundColor(getResources().getColor(hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color));

            if (!hasFocus) {
                // Filled text is reported only when user names are off and the field is not empty.
                // All-digit text of three or more characters is labeled Phone, and anything else
                // is labeled Mail.
                if (!supportUserName && !TextUtils.isEmpty(getText())) {
                    AthenaImpl.getInstance(getContext()).accountFillCl(isPhoneNumber(getText()) ? "Phone" : "Mail", getText().length());
                }
                // onFocusLost and onEmailTyped are empty here and run at these points for
                // subclasses to override.
                onFocusLost();
            }

            setLogoColor(hasFocus);
            if (focusListener != null) {
                focusListener.onFocusChange(v, hasFocus);
            }
        }
    }

    public class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged runs before the edit is applied, so getText still returns the old
            // text.
            textLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateForType(s.length() - textLength);

        }
    }

    public void setSupportUserName(boolean supportUserName) {
        this.supportUserName = supportUserName;
        // Passing 2 re-evaluates the current text under the new rule without triggering
        // onEmailTyped.
        updateForType(2);
    }

    public final void updateForType(int lengthChange) {

        // The phone test comes first. With supportUserName false, "12345" is a phone number, while
        // "12" is neither phone nor mail and falls to the user-name branch with a 50 limit. With
        // supportUserName true, "abc" also falls there.
        if (isPhoneNumber(getText())) {
            logo.setVisibility(GONE);
            accountLeftLayout.setVisibility(VISIBLE);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        } else if (isMailText(getText())) {
            logo.setVisibility(VISIBLE);
            accountLeftLayout.setVisibility(GONE);
            logo.setImageResource(R.drawable.xn_icon_email);
            // onEmailTyped runs only for single-character typing or deletions, not for
            // multi-character pastes.
            if (lengthChange <= 1) {
                onEmailTyped();
            }
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            setLogoColor(true);

        } else {
            logo.setVisibility(VISIBLE);
            accountLeftLayout.setVisibility(GONE);
            logo.setImageResource(R.drawable.xn_icon_account);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            setLogoColor(true);
        }
    }

    public final boolean isMailText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (supportUserName) {
            return text.contains("@");
        } else {

            return !isAllDigits(text);
        }
    }

    public final boolean isAllDigits(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.matches("[0-9]+");
    }

    /**
     * Returns 3 for a phone number, 2 for mail and 1 otherwise, so empty text gives 1.
     */
    public int getType() {
        if (isPhoneNumber(getText())) {
            return 3;
        }
        if (isMailText(getText())) {
            return 2;
        }
        return 1;
    }

    public void onEmailTyped() {

    }

    public void onFocusLost() {

    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public EditText getEdit() {
        return edit;
    }

    public void setCanShowPopView(boolean canShowPopView) {
        this.canShowPopView = canShowPopView;
    }


    public void setOnlyPhoneNum() {
        edit.setHint(R.string.xn_phone_num);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // The watcher is removed so updateForType cannot switch the field back to mail or
        // user-name mode. The length filter stays whatever was last set.
        edit.removeTextChangedListener(textWatcher);
        logo.setVisibility(GONE);
        accountLeftLayout.setVisibility(VISIBLE);
    }


    public void setLogoColor(boolean hasFocus) {
        AppCompatImageView imageView = findViewById(R.id.logo);
        Drawable drawable = imageView.getDrawable();
        int color = hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color;
        // The logo is tinted by focus state, and ccText's text appearance changes with it.
        drawable.setTint(getResources().getColor(color));
        int textAppearance = hasFocus ? R.style.font_black_14 : R.style.font_black_14_t40;
        ccText.setTextAppearance(textAppearance);
    }

    public boolean isPhoneNumber(String text) {
        // The text must be three or more ASCII digits, so "+86" and "12" are not phone numbers.
        if (TextUtils.isEmpty(text) || text.length() < 3) {
            return false;
        }

        return text.matches("[0-9]+");
    }

    public void setEditFocus(FocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public interface FocusChangeListener {

        void onFocusChange(View v, boolean hasFocus);
    }

    public interface InputListener {
        void onCcClick();
    }
}
