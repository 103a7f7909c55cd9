/*
 * Stand-in for the cn.shrek.base ZWRequestConfig: the url and the form values (in insertion order,
 * null values left out) of a ZWAsyncTask POST request.
 */
package cn.shrek.base.util.rest;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZWRequestConfig {
    public String url;
    final Map<String, String> values = new LinkedHashMap<String, String>();

    public static ZWRequestConfig copyDefault() {
        return new ZWRequestConfig();
    }

    public void putValueWithOutEncode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
