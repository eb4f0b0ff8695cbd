/*
 * Runs the key flow once and then builds a screen of the library's input controls. It prints what
 * each control shows, so the run can be read in the output. Its one assertion is that the key was
 * applied.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import accountserver.AccountServer;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.*;
import com.transsion.xuanniao.account.login.view.CountryAdapter;
import com.transsion.xuanniao.account.model.data.CountryData;
import core.AccountManager;
import net.ApiRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The library's example, run with: mvn test -Dtest=AccountExample (the default test run leaves it
 * out). It plays the host: starts the stand-in account server, loads PalmInitialize and applies
 * the device key, then opens an account screen built from the library's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer();
        // start() returns the base address. ApiRequester reads it from the system property on each
        // send.
        System.setProperty(ApiRequester.SERVER_SETTING, server.start());
        // Loading the class runs its static setup, which registers the provider that XNManager
        // returns below.
        Class.forName(com.transsion.xuanniao.account.api.PalmInitialize.class.getName());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // App id example-app with server mode 1. The request runs on ApiRequester's executor, not
        // on this thread.
        XNManager.getInstance().getAccountProvider().applyKey(activity, "example-app", 1);
        // The executor has one thread, so this empty task ends only after the key request queued
        // before it. The wait lasts at most 10 s, and it must end before the server stops.
        ApiRequester.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        server.stop();

        // The controls are built in code with no attributes and stacked in one vertical layout.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        AccountInput account = new AccountInput(activity, null);
        PhoneInput phone = new PhoneInput(activity, null);
        SmsCodeInput sms = new SmsCodeInput(activity, null);
        CaptchaCodeInput captcha = new CaptchaCodeInput(activity, null);
        BehaviorVerifyInput verify = new BehaviorVerifyInput(activity, null);
        content.addView(account);
        content.addView(phone);
        content.addView(sms);
        content.addView(captcha);
        content.addView(verify);
        // Inflated straight into content, so findViewById below can find the slider.
        LayoutInflater.from(activity).inflate(R.layout.xn_view_behavior_slide, content, true);
        ListView list = new ListView(activity);
        CountryAdapter countries = new CountryAdapter(activity, CountryData.makeCountryData(activity).countries);
        // Selects in advance the country that CountryData.getCountryCode picks from the list, with
        // no name given to match.
        countries.selectByCodeOrName(CountryData.getCountryCode(activity, countries.countries), null);
        list.setAdapter(countries);
        content.addView(list);
        activity.setContentView(content);

        // Sample input: a mail address, which the print below expects AccountInput to type as 2,
        // and a phone given as country code and number joined by a dash.
        account.getEdit().setText("reader@example.com");
        phone.setPhoneAndCC("86-13800138000");

        AccountManager keys = AccountManager.getInstance();
        // Read after the request, so loadKeys returns the same pair that was sent.
        String keyId = keys.getKeyId(activity);
        System.out.println("key applied: " + keys.isKeyApplied());
        // Compares the device's public key with what the server recorded under this key id. The
        // server's map can still be read after stop.
        System.out.println("server holds key " + keyId + ": " + keys.getPublicKey(activity).equals(server.keys.get(keyId)));
        System.out.println("AccountInput: " + account.getText() + " (type " + account.getType() + ", 2 = mail)");
        System.out.println("PhoneInput: " + phone.getCc() + " " + phone.getText());
        // getMillisInFuture is in milliseconds; dividing by 1000 gives whole seconds.
        System.out.println("SmsCodeInput: " + sms.getCodeView.getText() + ", countdown " + sms.getMillisInFuture() / 1000 + " s");
        System.out.println("CaptchaCodeInput: text \"" + captcha.getText() + "\"");
        System.out.println("BehaviorVerifyInput: state " + verify.getState() + ", " + verify.behaviorText.getText());
        BehaviorSlideView slider = activity.findViewById(R.id.behaviorSlide);
        System.out.println("slider: progress " + slider.progressBar.getProgress() + " of " + slider.progressBar.getMax());
        // The selected position indexes the adapter's own country list.
        CountryData.Country selected = countries.countries.get(countries.getSelectedPosition());
        System.out.println("selected country: " + selected.displayName + " (+" + selected.code + ")");
        // The only check; everything printed above is for reading.
        assertTrue(keys.isKeyApplied());
    }
}
