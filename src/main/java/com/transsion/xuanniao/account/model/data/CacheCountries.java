package com.transsion.xuanniao.account.model.data;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData.Country;

/**
 * The bundled country table that CountryData.makeCountryData reads. A row: ISO code, local name,
 * English name (used for matching), dialling code, MCC, and the string of the shown name.
 */
public class CacheCountries {
    public static final Country[] countriesData = {
            new Country("CN", "中国", "China", "86", "460", R.string.xn_china),
            new Country("HK", "香港", "Hong Kong", "852", "454", R.string.HK),
            new Country("TW", "臺灣", "Taiwan/China", "886", "466", R.string.TW),
            new Country("MO", "澳門", "Macao", "853", "455", R.string.MO),
            new Country("EG", "مصر", "Egypt", "20", "602", R.string.EG),
            new Country("IN", "भारत", "India", "91", "404", R.string.IN),
            new Country("KE", "Kenya", "Kenya", "254", "639", R.string.KE),
            new Country("NG", "Nigeria", "Nigeria", "234", "621", R.string.NG),
            new Country("PK", "پاکستان", "Pakistan", "92", "410", R.string.PK),
            new Country("RU", "Россия", "Russian Federation", "7", "250", R.string.RU),
            new Country("US", "United States", "United States of America", "1", "310", R.string.US),
    };
}
