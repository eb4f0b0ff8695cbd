package com.transsion.xuanniao.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void inflates() {
        Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new AccountInput(a, null);
        new PhoneInput(a, null);
        new SmsCodeInput(a, null);
        new CaptchaCodeInput(a, null);
        new BehaviorVerifyInput(a, null);
        new NoWifiPage(a);
        LayoutInflater.from(a).inflate(R.layout.xn_view_behavior_slide, null);
    }
}
