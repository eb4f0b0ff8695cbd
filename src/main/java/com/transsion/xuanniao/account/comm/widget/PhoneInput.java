/*
 * A phone-number entry row made of an edit field and a country-code label. The constructor
 * inflates the layout, applies the InputView attributes (hint, show_line, max_length), then wires
 * text, click and focus handling. setPhoneAndCC splits one combined string into the two parts, and
 * getText and getCc read them back separately. Gaining or losing focus recolors both underlines,
 * changes the code's text style and forwards to an optional FocusChangeListener. Taps on the code
 * go to an optional InputListener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

import listener.SafeClickListener;

public class PhoneInput extends FrameLayout {
    public EditText edit;
    public InputListener inputListener;
    public TextView countryCodeView;
    public FocusChangeListener focusListener;
    public BidiFormatter bidiFormatter;

    public PhoneInput(Context context) {
        this(context, null);
    }

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_phone_input, this, true);
        // applyAttributes recycles this TypedArray, so it must not be read after this call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);
        initViews();
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setEditFocus(FocusChangeListener listener) {
        this.focusListener = listener;
    }

    public EditText getEdit() {
        return edit;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
        // edit is looked up here because applyAttributes runs before initViews, and the hint and
        // length filter are applied to it.
        edit = findViewById(R.id.edit);
        if (hint != null && !hint.isEmpty()) {
            edit.setHint(hint);
        }

        // The default of -1 means no limit. Setting a filter replaces any filters the layout
        // declared. A value of 0 would block all typing.
        int maxLength = typedArray.getInteger(R.styleable.InputView_max_length, -1);
        if (maxLength >= 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            edit.setFilters(filters);
        }
        typedArray.recycle();
    }

    public final void initViews() {
        bidiFormatter = BidiFormatter.getInstance();
        edit = findViewById(R.id.edit);
        edit.addTextChangedListener(new TextChangeWatcher());

        countryCodeView = findViewById(R.id.cc);
        countryCodeView.setOnClickListener(new CountryCodeClickListener());
        edit.setOnFocusChangeListener(new FocusStyleListener());
    }

    public void setPhoneAndCC(String phoneAndCC) {
        // Example: "86-13800000000" splits into ["86", "13800000000"], which sets the number
        // "13800000000" and the code "+86". Input with no dash, or with two or more dashes such as
        // "1-234-5", is ignored. So is "86-", because split drops the trailing empty string and
        // leaves one part.
        if (phoneAndCC != null && phoneAndCC.contains("-")) {
            String[] parts = phoneAndCC.split("-");
            if (parts.length == 2) {
                setText(parts[1]);
                setCc("+" + parts[0]);
            }
        }
    }

    public void setText(String text) {
        edit.setText(text);
        // This moves the cursor to the end of the new text.
        edit.setSelection(edit.getText().length());
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setCc(String cc) {
        // Wrapping the code as left-to-right keeps "+86" in that order inside right-to-left
        // layouts.
        countryCodeView.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        // Padding depends on the length of the country code
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(cc.trim())) {
            // The trimmed length includes the plus sign, so "+86" has length 3 and gets 10dp of
            // left padding and 8dp of right padding. Longer codes get less padding. Lengths
            // outside 2 to 5 keep whatever padding was set before.
            switch (cc.trim().length()) {
                case 2:
                    countryCodeView.setPadding(ScreenUtil.dip2px(16), 0, ScreenUtil.dip2px(10), 0);
                    break;
                case 3:
                    countryCodeView.setPadding(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(8), 0);
                    break;
                case 4:
                    countryCodeView.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(4), 0);
                    break;
                case 5:
                    countryCodeView.setPadding(ScreenUtil.dip2px(1), 0, ScreenUtil.dip2px(0), 0);
                    break;
            }
        }
    }

    public String getCc() {
        return countryCodeView.getText().toString();
    }

    public class FocusStyleListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View line = findViewById(R.id.line);
            View ccLine = findViewById(R.id.ccLine);
            // Both underlines use the same color, the highlight color while focused and gray
            // otherwise.
            int colorId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            line.setBackgroundColor(getResources().getColor(colorId));
            ccLine.setBackgroundColor(getResources().getColor(colorId));
            if (focusListener != null) {
                focusListener.onFocusChange(view, hasFocus);
            }
            // While unfocused, the code switches to the dimmer t40 variant of the same black 14
            // style.
            countryCodeView.setTextAppearance(hasFocus ? R.style.font_black_14 : R.style.font_black_14_t40);
        }
    }

    public class CountryCodeClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            // The id check means only the country-code view triggers onCountryCodeClick, even if
            // this listener is attached elsewhere.
            if (id == R.id.cc) {
                if (inputListener != null)
                    inputListener.onCountryCodeClick();
            }
        }
    }

    public class TextChangeWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public interface InputListener {
        void onCountryCodeClick();
    }

    public interface FocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }
}
