/*
 * Shows a tap-to-verify row with three looks chosen by setState: 0 invites a click, 1 shows
 * success, and 2 shows failure with a refresh icon. The constructor inflates the row into this
 * view, applies the show_line attribute, then finds the children and applies state 0. A click on
 * the text or the refresh icon calls VerifyListener.onVerify, though the text does so only in
 * state 0. saveState and restoreState carry the state and visibility through a Bundle.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;

import listener.SafeClickListener;

public class BehaviorVerifyInput extends FrameLayout {


    /**
     * Holds 0, 1 or 2 as set by setState; any other value is stored but changes no views.
     */
    public int state = 0;
    public TextView behaviorText;
    public ImageView refreshIcon;
    public VerifyListener verifyListener;
    /**
     * When true, state changes swap the content background; when false, they recolour the
     * separator line instead.
     */
    public boolean useRadiusBg = false;
    public RelativeLayout contentLayout;

    public BehaviorVerifyInput(Context context) {
        this(context, null);
    }

    public BehaviorVerifyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come first, because applyAttributes and initViews look up its children by
        // id.
        inflater.inflate(R.layout.xn_view_behavior_input, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);

        initViews();
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    public void setState(int state) {
        this.state = state;
        View line = findViewById(R.id.line);
        // Each case sets the background or line, the refresh icon and the text together, so a
        // state change leaves no part of an older look behind.
        switch (state) {
            case 0:
                // bg
                if (useRadiusBg) {
                    contentLayout.setBackgroundResource(R.drawable.xn_brand_radius_grey_bg);
                } else {
                    line.setBackgroundColor(getResources().getColor(R.color.os_gray_secondary_color));
                }
                // refresh
                refreshIcon.setVisibility(INVISIBLE);
                // text
                behaviorText.setText(R.string.xn_behavior_click);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_normal));
                break;
            case 1:
                // bg
                if (useRadiusBg) {
                    contentLayout.setBackgroundResource(R.drawable.xn_brand_radius_green_bg);
                } else {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_gray_secondary_color));
                }
                // refresh
                refreshIcon.setVisibility(INVISIBLE);
                // text
                behaviorText.setText(R.string.xn_behavior_success);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_success));
                break;
            case 2:
                // bg
                if (useRadiusBg) {
                    contentLayout.setBackgroundResource(R.drawable.xn_brand_radius_red_bg);
                } else {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_red_basic_color));
                }
                // refresh
                refreshIcon.setVisibility(VISIBLE);
                // text
                behaviorText.setText(R.string.xn_behavior_fail);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_fail));
                break;
        }
    }

    public int getState() {
        return state;
    }

    public void saveState(Bundle outState) {
        // The bv_ prefix keeps these keys apart from the cc_ keys that CaptchaCodeInput writes to
        // a Bundle.
        outState.putInt("bv_state", state);
        outState.putInt("bv_visibility", getVisibility());
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bv_state")) {
                // Goes through setState rather than the field, so the restored look is applied as
                // well as the value.
                setState(savedInstanceState.getInt("bv_state"));
            }
            if (savedInstanceState.containsKey("bv_visibility")) {
                setVisibility(savedInstanceState.getInt("bv_visibility"));
            }
        }
    }

    public final void applyAttributes(TypedArray attributes) {
        attributes.getString(R.styleable.InputView_hint_resource);
        boolean showLine = attributes.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        // A hidden line is made INVISIBLE rather than GONE, so it still takes its space.
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);
        // Recycled here, so the TypedArray must not be read after this method.
        attributes.recycle();
    }

    public final void initViews() {
        contentLayout = findViewById(R.id.contentL);
        behaviorText = findViewById(R.id.tvBehavior);
        behaviorText.setOnClickListener(new VerifyClickListener());
        refreshIcon = findViewById(R.id.ivRefresh);
        refreshIcon.setOnClickListener(new VerifyClickListener());
        // Applies the look for the initial state 0 right after the views are found.
        setState(state);
    }

    public interface VerifyListener {
        void onVerify();
    }

    public class VerifyClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.tvBehavior) {
                // The text starts verification only from state 0, so taps after success or failure
                // do nothing; the refresh icon below works in any state.
                if (state == 0 && verifyListener != null) {
                    verifyListener.onVerify();
                }
            } else if (v.getId() == R.id.ivRefresh) {
                if (verifyListener != null) {
                    verifyListener.onVerify();
                }
            }
        }
    }
}
