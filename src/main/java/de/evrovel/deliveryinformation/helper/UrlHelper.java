/*
 * Parses the query part of a URL into a map from parameter name to value.
 */
package de.evrovel.deliveryinformation.helper;

import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

/**
 * Helper for Url Methods
 */
public class UrlHelper {

    public static HashMap<String, String> getUrlParameter(String url) {
        HashMap<String, String> urlParameters = new HashMap<>();
        Uri uri = Uri.parse(url);
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String parameterName : queryParameterNames) {
            // getQueryParameter returns the first decoded value, so for "?a=1&a=2" the map holds
            // a=1.
            urlParameters.put(parameterName, uri.getQueryParameter(parameterName));
        }

        return urlParameters;
    }
}
