/*
 * Keeps the signed-in user id and a login flag in the shared preferences returned by AppUtils.
 * Writes use apply, so they are queued and written to disk asynchronously, but reads in the same
 * process see the new value at once.
 */
package com.obnevex.vizmato.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.dialog.AppUtils;

public class LoginPrefs {
    private static final String TAG = LoginPrefs.class.getSimpleName();
    public static void saveUserId(Activity activity, String value){
        SharedPreferences sharedPreferences =  AppUtils.getPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_user_id", value);
        editor.apply();
    }

    public static void setLoginState(Activity activity, boolean value){
        SharedPreferences sharedPreferences = AppUtils.getPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_login_state", value);
        editor.apply();


    }

    public static boolean isLoggedIn(Activity activity){
        SharedPreferences sharedPreferences = AppUtils.getPreferences(activity);
        // If the flag was never written, this returns false.
        boolean value =  sharedPreferences.getBoolean("key_login_state", false);


        return value;
    }

    public static String getUserId(Activity activity){
        SharedPreferences sharedPreferences = AppUtils.getPreferences(activity);
        String value = sharedPreferences.getString("key_user_id", "");
        // An id that was never stored and an empty stored id both come back as null, so callers
        // only need to check for null.
        if(value.equals("")) return null;

        return value;
    }
}
