/*
 * Turns the query part of a URL string into a map from parameter name to value, using Android's
 * Uri parsing.
 */
package com.obnevex.vizmato.account;

import android.net.Uri;

import java.util.HashMap;

public class QueryParser {

    public static HashMap<String, String> parseQueryParams(String urlString){
        Uri uri = Uri.parse(urlString);
        HashMap<String, String> params = new HashMap<>();

        for(String key : uri.getQueryParameterNames()){
            if(key != null){
                // getQueryParameter returns the first value, so a repeated key keeps only its
                // first occurrence.
                String value = uri.getQueryParameter(key);

                if(value != null) params.put(key, value);
            }
        }

        return params;
    }
}
