/*
 * Tests the country table built by CountryData.makeCountryData, the CountryAdapter that lists it,
 * and the lookups of default dialing code, names and codes. The default-code test changes the
 * locale, a system property, the network operator and a stored choice in turn; each assertion
 * shows which source decides at that point.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.CountryAdapter;
import com.transsion.xuanniao.account.model.data.CountryData.Country;

import prefs.AccountPreferences;
import util.MccUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountryDataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Built once per test instance; it holds as many entries as CacheCountries.countriesData.
     */
    private final ArrayList<Country> countries = CountryData.makeCountryData(ctx).countries;

    @Before
    public void noMcc() {
        // MccUtils.mcc is static, so it is cleared before each test so that a value left by an
        // earlier test cannot decide the code.
        MccUtils.mcc = null;
    }

    @Test
    public void adapterShowsRowsAndSelects() {
        assertEquals(CacheCountries.countriesData.length, countries.size());
        CountryAdapter adapter = new CountryAdapter(ctx, countries);
        int[] selected = {-1};
        adapter.setListener(position -> selected[0] = position);
        // Row 1 shows "China/Hong Kong" with a code containing "+852".
        View row = adapter.getView(1, null, null);
        assertEquals("China/Hong Kong", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.code)).getText().toString().contains("+852"));

        // Clicking the radio selects position 1 and passes that position to the listener.
        row.findViewById(R.id.radio).performClick();
        assertEquals(1, selected[0]);
        assertEquals(1, adapter.getSelectedPosition());
        // Selection works by code ("7") or by name. The name "China/Taiwan" selects the entry
        // named "Taiwan/China".
        adapter.selectByCodeOrName("7", null);
        assertEquals("Russian Federation", adapter.getSelectedCountryName());
        adapter.selectByCodeOrName(null, "China/Taiwan");
        assertEquals("Taiwan/China", adapter.getSelectedCountryName());
        // Replacing the list resets the selection to position 0 and marks that country selected.
        adapter.updateCountries(new ArrayList<>(countries.subList(2, 5)));
        assertEquals(0, adapter.getSelectedPosition());
        assertTrue(adapter.countries.get(0).isSelected);

        // With the code hidden, the code view is INVISIBLE, not GONE.
        adapter.setHideCode(true);
        assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.code).getVisibility());
    }

    @Test
    public void defaultCodeComesFromChoiceMccPropertyThenLocale() {
        // The default locale is global to the JVM, so it is put back in finally to keep other
        // tests unaffected.
        Locale before = Locale.getDefault();
        try {
            // With only the locale to go on, ru-RU gives 7 and US gives 1.
            Locale.setDefault(new Locale("ru", "RU"));
            assertEquals("7", CountryData.getCountryCode(ctx, countries));
            Locale.setDefault(Locale.US);
            assertEquals("1", CountryData.getCountryCode(ctx, countries));

            // The system property "ng" takes precedence over the locale and gives 234.
            ShadowSystemProperties.override("persist.sys.oobe_country", "ng");
            assertEquals("234", CountryData.getCountryCode(ctx, countries));
            // An operator of 46001 takes precedence over the property and gives 86.
            shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
            assertEquals("86", CountryData.getCountryCode(ctx, countries));

            // A stored country choice of 91 takes precedence over every other source.
            AccountPreferences.getInstance(ctx).editor.putString(AccountPreferences.KEY_SELECTED_COUNTRY_CODE, "91").commit();
            assertEquals("91", CountryData.getCountryCode(ctx, countries));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void looksUpNamesAndCodes() {
        ArrayList<Country> table = new ArrayList<>(Arrays.asList(CacheCountries.countriesData));
        // On the raw table, getCode finds "886" for "Taiwan", and getCountryName turns "Hong Kong"
        // into "China/Hong Kong".
        assertEquals("886", CountryData.getCode("Taiwan", table));
        assertEquals("China/Hong Kong", CountryData.getCountryName(ctx, "Hong Kong", table));
        assertEquals("Kenya", CountryData.getCountryName(ctx, "Kenya", table));
        assertEquals("Kenya", CountryData.getCountryName(ctx, "Kenya", countries));
        // An unknown name comes back unchanged from getCountryName, but getCode with a context
        // returns "".
        assertEquals("Atlantis", CountryData.getCountryName(ctx, "Atlantis", table));
        assertEquals("853", CountryData.getCode(ctx, "China/Macao", countries));
        assertEquals("", CountryData.getCode(ctx, "Atlantis", countries));
    }
}
