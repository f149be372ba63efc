/*
 * Maps two-letter country codes to English country names and answers lookups in both directions,
 * plus a list sorted by name. The table is built on first use. Each of the four reading methods is
 * synchronized, and each calls loadCountries only while the map is still null, so under the class
 * lock the table is filled once and afterwards only read. getCountryName falls back to a
 * caller-supplied default when a code is missing. The class has only static members and refuses
 * construction.
 */
package com.miviza.wounddesk.android.location;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ISO3166Utils
{
    /**
     * Stays null until the first lookup. After loadCountries runs it holds one entry per code,
     * mapping code to English name. Nothing in this class adds or removes entries after that.
     */
    private static Map<String, String> countryNames;

    /**
     * Returned by getCountryName in place of a name whenever the requested code has no entry. It
     * is replaced only through setDefaultCountryCode.
     */
    private static String defaultCountryCode = "";

    /**
     * This class cannot be used in runtime.
     * @throws Error
     */
    public ISO3166Utils()
    {
        // Throwing an Error here makes every attempt to create an instance fail. All use must
        // therefore go through the static methods.
        throw new Error("'ISO3166Utils' is a static class, use " +
                "'ISO3166Utils.countries[n].code' or 'ISO3166Utils.countries[n].name' instead");
    }


    /**
     * Set the default country code.
     * The supplied country code will be returned if the country code was not supported.
     */
    public static void setDefaultCountryCode(String countryCode)
    {
        // This is a plain static write and does not take the class lock that the reading methods
        // hold. Whatever string is passed is later returned unchanged by getCountryName for
        // unknown codes. It is not checked against the table.
        defaultCountryCode = countryCode;
    }


    /**
     * Get all available country codes.
     */
    public static synchronized Set<String> getAllCodes()
    {
        // Lazy build. The synchronized modifier keeps two first callers from both running
        // loadCountries at once. The same check appears in every reader, so any of them can be the
        // first call.
        if (countryNames == null)
            loadCountries();
        // Callers get a read-only view of the map's keys, so they cannot add or remove codes
        // through it. Iteration follows HashMap order, not alphabetical order.
        return Collections.unmodifiableSet(countryNames.keySet());
    }


    /**
     * Get country name corresponding to a particular country code.
     */
    public static synchronized String getCountryName(String countryCode)
    {
        if (countryNames == null)
            loadCountries();
        // The match is exact and case sensitive: "US" gives "United States", while "us" or an
        // unlisted code finds no entry. A null code also finds no entry, because a HashMap lookup
        // with a null key returns null when no null key was stored.
        String countryName = countryNames.get(countryCode);
        // Any miss yields defaultCountryCode rather than null. A caller cannot tell a missing code
        // from a real name equal to that default.
        return countryName != null ? countryName : defaultCountryCode;
    }


    /**
     * Get country key corresponding to a particular country name.
     */
    public static synchronized String getCountryKey(String countryName)
    {
        if (countryNames == null)
            loadCountries();
        // This is a linear scan over every code, comparing names with equals. It costs one pass
        // over the whole table per call. "Germany" returns "DE", but "germany" matches nothing. A
        // null argument never matches, because equals(null) is false. If two codes shared a name,
        // the one met first in HashMap iteration order would win.
        for (String key : countryNames.keySet())
            if (countryNames.get(key).equals(countryName))
            {
                return key;
            }
        // Unlike getCountryName, a failed reverse lookup returns null rather than the default
        // code. Callers must check for null.
        return null;
    }


    /**
     * Get all available countries sorted by their names.
     * @return Sorted Map of country names
     */
    public static synchronized SortedMap<String, String> getSortedLangNames()
    {
        if (countryNames == null)
            loadCountries();
        // A new TreeMap is built on every call. Callers may change the result freely without
        // touching the shared table, at the cost of copying every entry each time.
        SortedMap<String, String> names =
                new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : countryNames.entrySet())
            names.put(entry.getValue(), entry.getKey());
        return names;
    }


    /**
     * Load all available countries.
     */
    private static void loadCountries()
    {
        // This is only reached from the synchronized readers, so no other thread can observe the
        // map while it is still being filled. The field is assigned first and filled afterwards.
        countryNames = new HashMap<String, String>();
        // Each put adds one code-to-name pair. The order of the puts does not affect lookups by
        // code, and new codes can be added anywhere in this list. A repeated code would overwrite
        // the earlier name.
        countryNames.put("AF", "Afghanistan");
        countryNames.put("AX", "\u00C5land Islands");
        countryNames.put("AL", "Albania");
        countryNames.put("DZ", "Algeria");
        countryNames.put("AS", "American Samoa");
        countryNames.put("AD", "Andorra");
        countryNames.put("AO", "Angola");
        countryNames.put("AI", "Anguilla");
        countryNames.put("AQ", "Antarctica");
        countryNames.put("AG", "Antigua and Barbuda");
        countryNames.put("AR", "Argentina");
        countryNames.put("AM", "Armenia");
        countryNames.put("AW", "Aruba");
        countryNames.put("AU", "Australia");
        countryNames.put("AT", "Austria");
        countryNames.put("AZ", "Azerbaijan");
        countryNames.put("BS", "Bahamas");
        countryNames.put("BH", "Bahrain");
        countryNames.put("BD", "Bangladesh");
        countryNames.put("BB", "Barbados");
        countryNames.put("BY", "Belarus");
        countryNames.put("BE", "Belgium");
        countryNames.put("BZ", "Belize");
        countryNames.put("BJ", "Benin");
        countryNames.put("BM", "Bermuda");
        countryNames.put("BT", "Bhutan");
        countryNames.put("BO", "Bolivia");
        countryNames.put("BA", "Bosnia and Herzegovina");
        countryNames.put("BW", "Botswana");
        countryNames.put("BV", "Bouvet Island");
        countryNames.put("BR", "Brazil");
        countryNames.put("IO", "British Indian Ocean Territory");
        countryNames.put("BN", "Brunei Darussalam");
        countryNames.put("BG", "Bulgaria");
        countryNames.put("BF", "Burkina Faso");
        countryNames.put("BI", "Burundi");
        countryNames.put("KH", "Cambodia");
        countryNames.put("CM", "Cameroon");
        countryNames.put("CA", "Canada");
        countryNames.put("CV", "Cape Verde");
        countryNames.put("KY", "Cayman Islands");
        countryNames.put("CF", "Central African Republic");
        countryNames.put("TD", "Chad");
        countryNames.put("CL", "Chile");
        countryNames.put("CN", "China");
        countryNames.put("CX", "Christmas Island");
        countryNames.put("CC", "Cocos (Keeling) Islands");
        countryNames.put("CO", "Colombia");
        countryNames.put("KM", "Comoros");
        countryNames.put("CG", "Congo");
        countryNames.put("CD", "Congo, The Democratic Republic of the");
        countryNames.put("CK", "Cook Islands");
        countryNames.put("CR", "Costa Rica");
        // The escape puts a non-ASCII letter in the second position. In the sorted view this name
        // therefore lands after "Cuba", "Cyprus" and "Czech Republic", not among the other names
        // starting with "Co".
        countryNames.put("CI", "C\u00f4te d'Ivoire");
        countryNames.put("HR", "Croatia");
        countryNames.put("CU", "Cuba");
        countryNames.put("CY", "Cyprus");
        countryNames.put("CZ", "Czech Republic");
        countryNames.put("DK", "Denmark");
        countryNames.put("DJ", "Djibouti");
        countryNames.put("DM", "Dominica");
        countryNames.put("DO", "Dominican Republic");
        countryNames.put("EC", "Ecuador");
        countryNames.put("EG", "Egypt");
        countryNames.put("SV", "El Salvador");
        countryNames.put("GQ", "Equatorial Guinea");
        countryNames.put("ER", "Eritrea");
        countryNames.put("EE", "Estonia");
        countryNames.put("ET", "Ethiopia");
        countryNames.put("FK", "Falkland Islands (Malvinas)");
        countryNames.put("FO", "Faroe Islands");
        countryNames.put("FJ", "Fiji");
        countryNames.put("FI", "Finland");
        countryNames.put("FR", "France");
        countryNames.put("GF", "French Guiana");
        countryNames.put("PF", "French Polynesia");
        countryNames.put("TF", "French Southern Territories");
        countryNames.put("GA", "Gabon");
        countryNames.put("GM", "Gambia");
        countryNames.put("GE", "Georgia");
        countryNames.put("DE", "Germany");
        countryNames.put("GH", "Ghana");
        countryNames.put("GI", "Gibraltar");
        countryNames.put("GR", "Greece");
        countryNames.put("GL", "Greenland");
        countryNames.put("GD", "Grenada");
        countryNames.put("GP", "Guadeloupe");
        countryNames.put("GU", "Guam");
        countryNames.put("GT", "Guatemala");
        countryNames.put("GG", "Guernsey");
        countryNames.put("GN", "Guinea");
        countryNames.put("GW", "Guinea-Bissau");
        countryNames.put("GY", "Guyana");
        countryNames.put("HT", "Haiti");
        countryNames.put("HM", "Heard Island and McDonald Islands");
        countryNames.put("VA", "Holy See (Vatican City State)");
        countryNames.put("HN", "Honduras");
        countryNames.put("HK", "Hong Kong");
        countryNames.put("HU", "Hungary");
        countryNames.put("IS", "Iceland");
        countryNames.put("IN", "India");
        countryNames.put("ID", "Indonesia");
        countryNames.put("IR", "Iran, Islamic Republic of");
        countryNames.put("IQ", "Iraq");
        countryNames.put("IE", "Ireland");
        countryNames.put("IM", "Isle of Man");
        countryNames.put("IL", "Israel");
        countryNames.put("IT", "Italy");
        countryNames.put("JM", "Jamaica");
        countryNames.put("JP", "Japan");
        countryNames.put("JE", "Jersey");
        countryNames.put("JO", "Jordan");
        countryNames.put("KZ", "Kazakhstan");
        countryNames.put("KE", "Kenya");
        countryNames.put("KI", "Kiribati");
        countryNames.put("KP", "Korea, Democratic People's Republic of");
        countryNames.put("KR", "Korea, Republic of");
        countryNames.put("KW", "Kuwait");
        countryNames.put("KG", "Kyrgyzstan");
        countryNames.put("LA", "Lao People's Democratic Republic");
        countryNames.put("LV", "Latvia");
        countryNames.put("LB", "Lebanon");
        countryNames.put("LS", "Lesotho");
        countryNames.put("LR", "Liberia");
        countryNames.put("LY", "Libyan Arab Jamahiriya");
        countryNames.put("LI", "Liechtenstein");
        countryNames.put("LT", "Lithuania");
        countryNames.put("LU", "Luxembourg");
        countryNames.put("MO", "Macao");
        countryNames.put("MK", "Macedonia, The Former Yugoslav Republic of");
        countryNames.put("MG", "Madagascar");
        countryNames.put("MW", "Malawi");
        countryNames.put("MY", "Malaysia");
        countryNames.put("MV", "Maldives");
        countryNames.put("ML", "Mali");
        countryNames.put("MT", "Malta");
        countryNames.put("MH", "Marshall Islands");
        countryNames.put("MQ", "Martinique");
        countryNames.put("MR", "Mauritania");
        countryNames.put("MU", "Mauritius");
        countryNames.put("YT", "Mayotte");
        countryNames.put("MX", "Mexico");
        countryNames.put("FM", "Micronesia, Federated States of");
        countryNames.put("MD", "Moldova");
        countryNames.put("MC", "Monaco");
        countryNames.put("MN", "Mongolia");
        countryNames.put("ME", "Montenegro");
        countryNames.put("MS", "Montserrat");
        countryNames.put("MA", "Morocco");
        countryNames.put("MZ", "Mozambique");
        countryNames.put("MM", "Myanmar");
        countryNames.put("NA", "Namibia");
        countryNames.put("NR", "Nauru");
        countryNames.put("NP", "Nepal");
        countryNames.put("NL", "Netherlands");
        countryNames.put("AN", "Netherlands Antilles");
        countryNames.put("NC", "New Caledonia");
        countryNames.put("NZ", "New Zealand");
        countryNames.put("NI", "Nicaragua");
        countryNames.put("NE", "Niger");
        countryNames.put("NG", "Nigeria");
        countryNames.put("NU", "Niue");
        countryNames.put("NF", "Norfolk Island");
        countryNames.put("MP", "Northern Mariana Islands");
        countryNames.put("NO", "Norway");
        countryNames.put("OM", "Oman");
        countryNames.put("PK", "Pakistan");
        countryNames.put("PW", "Palau");
        countryNames.put("PS", "Palestinian Territory, Occupied");
        countryNames.put("PA", "Panama");
        countryNames.put("PG", "Papua New Guinea");
        countryNames.put("PY", "Paraguay");
        countryNames.put("PE", "Peru");
        countryNames.put("PH", "Philippines");
        countryNames.put("PN", "Pitcairn");
        countryNames.put("PL", "Poland");
        countryNames.put("PT", "Portugal");
        countryNames.put("PR", "Puerto Rico");
        countryNames.put("QA", "Qatar");
        countryNames.put("RE", "R\u00e9union");
        countryNames.put("RO", "Romania");
        countryNames.put("RU", "Russian Federation");
        countryNames.put("RW", "Rwanda");
        countryNames.put("BL", "Saint Barth\u00e9lemy");
        countryNames.put("SH", "Saint Helena");
        countryNames.put("KN", "Saint Kitts and Nevis");
        countryNames.put("LC", "Saint Lucia");
        countryNames.put("MF", "Saint Martin");
        countryNames.put("PM", "Saint Pierre and Miquelon");
        countryNames.put("VC", "Saint Vincent and the Grenadines");
        countryNames.put("WS", "Samoa");
        countryNames.put("SM", "San Marino");
        countryNames.put("ST", "Sao Tome and Principe");
        countryNames.put("SA", "Saudi Arabia");
        countryNames.put("SN", "Senegal");
        countryNames.put("RS", "Serbia");
        countryNames.put("SC", "Seychelles");
        countryNames.put("SL", "Sierra Leone");
        countryNames.put("SG", "Singapore");
        countryNames.put("SK", "Slovakia");
        countryNames.put("SI", "Slovenia");
        countryNames.put("SB", "Solomon Islands");
        countryNames.put("SO", "Somalia");
        countryNames.put("ZA", "South Africa");
        countryNames.put("GS", "South Georgia and the South Sandwich Islands");
        countryNames.put("ES", "Spain");
        countryNames.put("LK", "Sri Lanka");
        countryNames.put("SD", "Sudan");
        countryNames.put("SR", "Suriname");
        countryNames.put("SJ", "Svalbard and Jan Mayen");
        countryNames.put("SZ", "Swaziland");
        countryNames.put("SE", "Sweden");
        countryNames.put("CH", "Switzerland");
        countryNames.put("SY", "Syrian Arab Republic");
        countryNames.put("TW", "Taiwan, Province of China");
        countryNames.put("TJ", "Tajikistan");
        countryNames.put("TZ", "Tanzania, United Republic of");
        countryNames.put("TH", "Thailand");
        countryNames.put("TL", "Timor-Leste");
        countryNames.put("TG", "Togo");
        countryNames.put("TK", "Tokelau");
        countryNames.put("TO", "Tonga");
        countryNames.put("TT", "Trinidad and Tobago");
        countryNames.put("TN", "Tunisia");
        countryNames.put("TR", "Turkey");
        countryNames.put("TM", "Turkmenistan");
        countryNames.put("TC", "Turks and Caicos Islands");
        countryNames.put("TV", "Tuvalu");
        countryNames.put("UG", "Uganda");
        countryNames.put("UA", "Ukraine");
        countryNames.put("AE", "United Arab Emirates");
        countryNames.put("GB", "United Kingdom");
        countryNames.put("US", "United States");
        countryNames.put("UM", "United States Minor Outlying Islands");
        countryNames.put("UY", "Uruguay");
        countryNames.put("UZ", "Uzbekistan");
        countryNames.put("VU", "Vanuatu");
        countryNames.put("VE", "Venezuela");
        countryNames.put("VN", "Viet Nam");
        countryNames.put("VG", "Virgin Islands, British");
        countryNames.put("VI", "Virgin Islands, U.S.");
        countryNames.put("WF", "Wallis and Futuna");
        countryNames.put("EH", "Western Sahara");
        countryNames.put("YE", "Yemen");
        countryNames.put("ZM", "Zambia");
        // The last put completes the table. Because the field was assigned before filling began,
        // any entry added after this point would only be seen by readers on later calls.
        countryNames.put("ZW", "Zimbabwe");
    }
}
