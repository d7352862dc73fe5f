/*
 * Wraps native code: two native libraries load when the class initializes, and decode and encode
 * hand their data to native conversions. isExpired compares the current time with an expiry date
 * supplied by the native side.
 */
package com.obnevex.multimedia.utils;

import java.util.GregorianCalendar;

public class Utils {
    static {
        System.loadLibrary("utilsVizmato");
        System.loadLibrary("encVizmato");
    }

    private native String nativeGetOrig(byte[] in);
    private native byte[] nativeGetNew(String in);
    private native String nativeGetExpiryDate();
    private native void initNative();

    String decode(byte[] in) {
        return nativeGetOrig(in);
    }

    byte[] encode(String in) {
        return nativeGetNew(in);
    }

    void initialize() {
        initNative();
    }

    public boolean isExpired() {
        int[] expDt = new Utils().getExpiryParts();

        boolean expired = false;
        if (expDt[2] >= 1 && expDt[1] >= 1 && expDt[0] >= 1) {
            // GregorianCalendar months start at 0, hence the minus 1, so month 6 becomes 5. The
            // date is midnight at the start of the expiry day, so that whole day already counts as
            // expired.
            GregorianCalendar expDate = new GregorianCalendar(expDt[2], (expDt[1]-1), expDt[0]);
            GregorianCalendar currentDate = new GregorianCalendar();
            expired = currentDate.after(expDate);
        }
        return expired;
    }

    // Parses the native expiry date ("day-month-year") into its numeric parts.
    private int[] getExpiryParts() {
        String expDate = nativeGetExpiryDate();
        int[] expiry = new int[3];
        // Fewer than three parts leave zeros in the array, and isExpired treats those as no
        // expiry. More than three parts throw ArrayIndexOutOfBoundsException, and a part that is
        // not a number throws NumberFormatException.
        String[] parts = expDate.split("-");
        for (int i = 0; i < parts.length; i++)
            expiry[i] = Integer.parseInt(parts[i]);

        return expiry;
    }
}
