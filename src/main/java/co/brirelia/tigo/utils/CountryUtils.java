/*
 * Maps a two-letter uppercase country code to a display name, a whole-hour UTC offset and a phone
 * prefix, each through the same chain of comparisons.
 */
package co.brirelia.tigo.utils;

/**
 * Countries utils
 */

public class CountryUtils {

    public static String countryISOToCountry(String countryISO) {
        // Comparison is case-sensitive and a null code throws NullPointerException; unknown codes
        // give "undefined", 0 and 1 across the three methods.
        return countryISO.equals("GT") ? "Guatemala" :
                countryISO.equals("CO") ? "Colombia" :
                countryISO.equals("PY") ? "Paraguay" :
                countryISO.equals("SV") ? "ElSalvador" :
                countryISO.equals("BO") ? "Bolivia" :
                "undefined";
    }

    public static int countryISOToGMT(String countryISO) {
        // Offsets are fixed hours with no daylight-saving adjustment.
        return countryISO.equals("GT") ? -6 :
                countryISO.equals("CO") ? -5 :
                countryISO.equals("PY") ? -4 :
                countryISO.equals("SV") ? -6 :
                countryISO.equals("BO") ? -4 :
                0;
    }

    public static int countryISOToAreaCode(String countryISO) {
        return countryISO.equals("GT") ? 502 :
                countryISO.equals("CO") ? 57 :
                countryISO.equals("PY") ? 595 :
                countryISO.equals("SV") ? 503 :
                countryISO.equals("BO") ? 591 :
                1;
    }
}
