/*
 * Supplies the country list for sign-in and resolves which dialling code applies. makeCountryData
 * copies the built-in CacheCountries table into Country objects with localized display names.
 * getCountryCode picks a code from a saved choice, the MCC or a setup ISO property, and last the
 * default locale. Country.country holds the English name and is the key shared by these paths:
 * getEnName maps a shown name back to it and getCode maps it, or a local name, to a code. Entries
 * whose resId is R.string.HK, TW or MO are shown as the xn_china string, a slash and their own
 * string.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;

import prefs.AccountPreferences;

import util.MccUtils;
import util.SystemPropUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class CountryData implements Serializable {
    public long validity;
    public long baseTime;
    public ArrayList<Country> countries;

    public static class Country implements Serializable {
        public String iso;
        public String country; //英文名，用于匹配
        public String code;
        public String mcc;
        public String displayName;
        public int resId;
        public boolean isSelected;
        public String localName;
        public String language;

        /**
         * displayName and language are set by neither constructor and stay null until assigned.
         */
        public Country(String iso, String localName, String country, String code, String mcc, int resId) {
            this(iso, localName, country, code, mcc, resId, false);
        }

        public Country(String iso, String localName, String country, String code, String mcc, int resId, boolean isSelected) {
            this.iso = iso;
            this.country = country;
            this.code = code;
            this.mcc = mcc;
            this.resId = resId;
            this.isSelected = isSelected;
            this.localName = localName;
        }
    }

    /**
     * A saved code wins. Otherwise, whether an MCC is known decides which single source is used:
     * the MCC, or the ISO property if there is no MCC. A failed MCC match does not go on to the
     * ISO property, and each loop runs to the end, so the last matching entry wins. If the code is
     * still empty, the default locale's English country name is looked up with getCode.
     */
    public static String getCountryCode(Context context, ArrayList<Country> countries) {
        String countryCode = AccountPreferences.getInstance(context).getSelectedCountryCode();
        if (countryCode.isEmpty() && countries != null) {
            String mcc = MccUtils.getMcc(context);
            if (!TextUtils.isEmpty(mcc)) {
                for (Country country : countries) {
                    if (country.mcc.equals(mcc)) {
                        countryCode = country.code;
                    }
                }
            } else {
                String iso = SystemPropUtils.getProperty(context, "persist.sys.oobe_country");
                if (!TextUtils.isEmpty(iso)) {
                    for (Country country : countries) {
                        if (iso.equalsIgnoreCase(country.iso)) {
                            countryCode = country.code;
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(countryCode)) {
            // e.g. a display name "Congo (DRC)" is cut to "Congo"; two names are then rewritten to
            // the longer forms passed to getCode.
            String countryName = Locale.getDefault().getDisplayCountry(Locale.US);
            if (countryName.contains("(")) {
                countryName = countryName.split("\\(")[0].trim();
            }
            if ("russia".equalsIgnoreCase(countryName)) {
                countryName = "Russian Federation";
            } else if ("United States".equalsIgnoreCase(countryName)) {
                countryName = "United States of America";
            }
            countryCode = getCode(countryName, countries);
        }

        return countryCode;
    }

    /**
     * Matches either the English or the local name and returns the first match's code, or "" when
     * none matches or the list is null; "Taiwan" is first rewritten to "Taiwan/China".
     */
    public static String getCode(String selectCountryName, ArrayList<Country> countriesData) {
        if ("Taiwan".equals(selectCountryName)) {
            selectCountryName = "Taiwan/China";
        }

        if (countriesData != null) {
            for (int i = 0; i < countriesData.size(); i++) {
                if (TextUtils.equals(countriesData.get(i).country, selectCountryName)
                        || TextUtils.equals(countriesData.get(i).localName, selectCountryName)) {
                    return countriesData.get(i).code;
                }
            }
        }
        return "";
    }

    /**
     * Each copy gets resId 0 and a resolved displayName, so later lookups on this list read
     * displayName instead of a resource; validity and baseTime start at 0.
     */
    public static CountryData makeCountryData(Context context) {
        CountryData data = new CountryData();
        data.validity = 0;
        data.baseTime = 0;
        data.countries = new ArrayList<>();

        for (int i = 0; i < CacheCountries.countriesData.length; i++) {
            Country countryTemp = CacheCountries.countriesData[i];
            Country country = new Country(countryTemp.iso, countryTemp.localName, countryTemp.country, countryTemp.code, countryTemp.mcc, 0);

            if (countryTemp.resId == R.string.HK || countryTemp.resId == R.string.TW || countryTemp.resId == R.string.MO) {
                country.displayName = context.getString(R.string.xn_china) + "/" + context.getString(countryTemp.resId);
            } else {
                country.displayName = context.getResources().getString(countryTemp.resId);
            }
            data.countries.add(country);
        }

        return data;
    }

    /**
     * Maps an English name to its shown form: the prefixed form for HK, TW and MO, the resource
     * string when resId is positive, otherwise displayName. An unknown name comes back unchanged;
     * countries must not be null.
     */
    public static String getCountryName(Context context, String countryName, ArrayList<Country> countries) {
        for (int i = 0; i < countries.size(); i++) {
            if (TextUtils.equals(countryName, countries.get(i).country)) {
                if (countries.get(i).resId == R.string.HK || countries.get(i).resId == R.string.TW || countries.get(i).resId == R.string.MO) {
                    return (context.getString(R.string.xn_china) + "/" + context.getString(countries.get(i).resId));
                } else if (countries.get(i).resId > 0) {
                    return context.getString(countries.get(i).resId);
                } else {
                    return countries.get(i).displayName;
                }
            }
        }
        return countryName;
    }

    /**
     * Takes a shown name, maps it to English with getEnName, then looks up the code; a name that
     * matches no display name becomes "" before the lookup.
     */
    public static String getCode(Context context, String selectCountryName, ArrayList<Country> countries) {
        String name = getEnName(context, selectCountryName, countries);
        return getCode(name, countries);
    }

    /**
     * Builds each entry's shown name the same way getCountryName does and returns the English
     * country field of the first entry whose shown name equals the input; "" when none does, the
     * input is empty or the list is null.
     */
    public static String getEnName(Context context, String selectCountryName, ArrayList<Country> countries) {
        if (!TextUtils.isEmpty(selectCountryName) && countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                String name;
                if (countries.get(i).resId == R.string.HK || countries.get(i).resId == R.string.TW || countries.get(i).resId == R.string.MO) {
                    name = (context.getString(R.string.xn_china) + "/" + context.getString(countries.get(i).resId));
                } else {
                    if (countries.get(i).resId > 0) {
                        name = context.getString(countries.get(i).resId);
                    } else {
                        name = countries.get(i).displayName;
                    }
                }
                if (TextUtils.equals(selectCountryName, name)) {
                    return countries.get(i).country;
                }
            }
        }
        return "";
    }
}
