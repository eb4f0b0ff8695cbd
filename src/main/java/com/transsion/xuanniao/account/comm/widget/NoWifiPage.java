/*
 * A full-screen overlay, inflated from a layout, that an activity lays over its content view and
 * later takes off again. A tap on the reloading control is passed to an optional ReloadListener.
 * The attached flag guards both addToActivity and removeFromActivity, so repeated calls neither
 * add the view twice nor remove it when it is absent.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import com.transsion.xuanniao.account.R;

public class NoWifiPage extends FrameLayout {
    public ReloadListener reloadListener;
    /**
     * True after addToActivity and false after removeFromActivity; it is one flag for this view,
     * not tracked per activity.
     */
    public boolean attached;

    public NoWifiPage(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setReload(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void addToActivity(Activity activity) {
        if (!attached) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            // The view is added last with both sizes MATCH_PARENT, so it is drawn above the
            // content views already in the container.
            root.addView(this, MATCH_PARENT, MATCH_PARENT);
        }
        attached = true;
    }

    public void removeFromActivity(Activity activity) {
        if (attached) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.removeView(this);
        }
        attached = false;
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout. The
     * listener is read at tap time, so setReload works before or after inflation.
     */
    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_no_wifi_page, this, true);
        findViewById(R.id.reLoading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reloadListener != null)
                    reloadListener.onReload();
            }
        });
    }

    public interface ReloadListener {
        void onReload();
    }
}
