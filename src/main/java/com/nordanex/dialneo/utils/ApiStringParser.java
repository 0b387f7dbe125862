/*
 * Fills URL templates by replacing bracketed placeholders with values stored through the setters
 * in one static map that every caller shares. The setters must run before parseData, because a
 * placeholder with no stored value makes parseData return null instead of a partly filled string.
 */
package com.nordanex.dialneo.utils;

import java.util.HashMap;

public class ApiStringParser {

    static final String KEY_SRC_NUMBER = "[srcnumber]";
    static final String KEY_DEST_NUMBER = "[dstnumber]";
    static final String KEY_USERNAME = "[username]";
    static final String KEY_PASSWORD = "[password]";
    static final String KEY_API_KEY = "[apikey]";
    static final String KEY_CALLID = "[callid]";

    /**
     * Keys are the lowercase placeholder constants; a later setter call overwrites the earlier
     * value for every caller.
     */
    static HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Each pass takes the first '[' and the first ']' and swaps that placeholder for its value.
     * For example "u=[UserName]&p=[password]" with username "bob" and password "pw" becomes
     * "u=bob&p=pw". The result is null when a ']' comes before the next '[' or when a placeholder
     * has no value.
     */
    public static String parseData(String data) {
        int indexstart = data.indexOf('[');
        int indexend = data.indexOf(']') + 1;
        while (indexstart >= 0 && indexend >= 0) {
            if (indexstart > indexend) {
                return null;
            }
            String key = data.substring(indexstart, indexend);
            // Lowercasing every occurrence of the key lets "[SrcNumber]" match the lowercase
            // constant KEY_SRC_NUMBER.
            data = data.replace(key, key.toLowerCase());
            key = key.toLowerCase();
            String value = values.get(key);
            if (value == null) {
                return null;
            }
            // String.replace swaps every occurrence, so a placeholder used twice is filled in a
            // single pass.
            data = data.replace(key, value);

            indexstart = data.indexOf('[');
            indexend = data.indexOf(']') + 1;
        }

        // A bracket left after the loop means the template is malformed, so the whole result is
        // rejected.
        if (data.contains("[") || data.contains("]")) data = null;

        return data;
    }

    public static void setAuth(String username, String password) {
        values.put(KEY_USERNAME, username);
        values.put(KEY_PASSWORD, password);
    }

    public static void setCallId(String callId) {
        values.put(KEY_CALLID, callId);
    }

    public static void setDstNumber(String dstNumber) {
        // Spaces are removed so a number typed as "12 34 56" is stored as "123456".
        values.put(KEY_DEST_NUMBER, dstNumber.replace(" ", ""));
    }

    public static void setSrcNumber(String srcNumber) {
        values.put(KEY_SRC_NUMBER, srcNumber.replace(" ", ""));
    }

    public static void setApiKey(String key) {
        values.put(KEY_API_KEY, key);
    }

}
