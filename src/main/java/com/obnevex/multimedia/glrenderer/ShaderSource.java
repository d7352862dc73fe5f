/*
 * Maps numeric effect codes to indices in a native shader table and returns the shader text
 * produced by getShaderNative. getShader and getExtendedShader pass external as false.
 * getExternalShader and getExtendedExternalShader pass it as true. Each index they compute reaches
 * the native side together with that flag. The static initializer loads the native library once,
 * before any method of the class runs, and init forwards to the native setup.
 */
package com.obnevex.multimedia.glrenderer;

public class ShaderSource {

    private static final String TAG = ShaderSource.class.getSimpleName();

    static {
        try {
            System.loadLibrary("shaderProvider");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrowing from a static initializer makes class initialization fail, so no method
            // of this class runs without the library.
            throw ex;
        }
    }

    // Maps an effect code to the index of the matching native shader.
    public static String getShader(int code) {
        // Codes that are not listed fall back to index 1, the same shader as code 1. Codes 0 to 14
        // map to the same number.
        int index = 1;
        switch (code) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 6:
                index = 6;
                break;
            case 7:
                index = 7;
                break;
            case 8:
                index = 8;
                break;
            case 9:
                index = 9;
                break;
            case 10:
                index = 10;
                break;
            case 11:
                index = 11;
                break;
            case 12:
                index = 12;
                break;
            case 13:
                index = 13;
                break;
            case 14:
                index = 14;
                break;
            // Codes 15 to 17 are absent and take the default index 1. From 18 to 29 the index is
            // the code minus 3: 18 gives 15 and 29 gives 26. This method therefore spans indices 0
            // to 26.
            case 18:
                index = 15;
                break;
            case 19:
                index = 16;
                break;
            case 20:
                index = 17;
                break;
            case 21:
                index = 18;
                break;
            case 22:
                index = 19;
                break;
            case 23:
                index = 20;
                break;
            case 24:
                index = 21;
                break;
            case 25:
                index = 22;
                break;
            case 26:
                index = 23;
                break;
            case 27:
                index = 24;
                break;
            case 28:
                index = 25;
                break;
            case 29:
                index = 26;
                break;
            default:
                break;
        }
        return getShaderNative(index, false);
    }

    public static String getExtendedShader(int code) {
        // The starting value 28 survives only for 401 and 501, because the default case resets
        // every other unlisted code to 0.
        int index = 28;
        switch (code)
        {
            // Many 4xx and 5xx codes share a shader: 402 and 502 both give 29, 404 and 505 give
            // 32, and 407 and 517 give 44. Codes 502 to 518 cover indices 29 to 45 in order,
            // except that 503 gives 31 and 504 gives 30.
            case 401:
            case 501:
                break;
            case 402:
                index = 29;
                break;
            case 403:
                index = 30;
                break;
            case 404:
                index = 32;
                break;
            case 405:
                index = 34;
                break;
            case 406:
                index = 35;
                break;
            case 407:
                index = 44;
                break;
            case 408:
                index = 45;
                break;
            // 500 is the only code that yields 27.
            case 500:
                index = 27;
                break;
            case 502:
                index = 29;
                break;
            case 503:
                index = 31;
                break;
            case 504:
                index = 30;
                break;
            case 505:
                index = 32;
                break;
            case 506:
                index = 33;
                break;
            case 507:
                index = 34;
                break;
            case 508:
                index = 35;
                break;
            case 509:
                index = 36;
                break;
            case 510:
                index = 37;
                break;
            case 511:
                index = 38;
                break;
            case 512:
                index = 39;
                break;
            case 513:
                index = 40;
                break;
            case 514:
                index = 41;
                break;
            case 515:
                index = 42;
                break;
            case 516:
                index = 43;
                break;
            case 517:
                index = 44;
                break;
            case 518:
                index = 45;
                break;
            default:
                index = 0;
                break;
        }
        return getShaderNative(index, false);
    }

    /**
     * Calling this static method also triggers the library load above if the class is not yet
     * initialized.
     */
    public static void init() {
        initNative();
    }

    public static String getExternalShader(int code) {
        // Unlisted codes get 0. Codes 4 and 6 both give 1. Codes 9 to 14 give the code minus 7, so
        // 9 gives 2 and 14 gives 7.
        int index = 0;
        switch (code) {
            case 4:
                index = 1;
                break;
            case 6:
                index = 1;
                break;
            case 9:
                index = 2;
                break;
            case 10:
                index = 3;
                break;
            case 11:
                index = 4;
                break;
            case 12:
                index = 5;
                break;
            case 13:
                index = 6;
                break;
            case 14:
                index = 7;
                break;
            // The rest is sparse: 18 and 19 give 8 and 9, 24 gives 10, and 26 to 29 give 11 to 14.
            // This method therefore spans indices 0 to 14.
            case 18:
                index = 8;
                break;
            case 19:
                index = 9;
                break;
            case 24:
                index = 10;
                break;
            case 26:
                index = 11;
                break;
            case 27:
                index = 12;
                break;
            case 28:
                index = 13;
                break;
            case 29:
                index = 14;
                break;
            default:
                break;
        }

        return getShaderNative(index, true);
    }

    public static String getExtendedExternalShader(int code) {
        // For every listed code except 500, the index is the getExtendedShader index minus 13: 405
        // gives 34 there and 21 here, and 401 gives 28 there and 15 here. Code 500 gives 0 here,
        // the same as an unlisted code.
        int index = 15;
        switch (code)
        {
            case 401:
            case 501:
                break;
            case 402:
                index = 16;
                break;
            case 403:
                index = 17;
                break;
            case 404:
                index = 19;
                break;
            case 405:
                index = 21;
                break;
            case 406:
                index = 22;
                break;
            case 407:
                index = 31;
                break;
            case 408:
                index = 32;
                break;
            case 500:
                index = 0;
                break;
            case 502:
                index = 16;
                break;
            case 503:
                index = 18;
                break;
            case 504:
                index = 17;
                break;
            case 505:
                index = 19;
                break;
            case 506:
                index = 20;
                break;
            case 507:
                index = 21;
                break;
            case 508:
                index = 22;
                break;
            case 509:
                index = 23;
                break;
            case 510:
                index = 24;
                break;
            case 511:
                index = 25;
                break;
            case 512:
                index = 26;
                break;
            case 513:
                index = 27;
                break;
            case 514:
                index = 28;
                break;
            case 515:
                index = 29;
                break;
            case 516:
                index = 30;
                break;
            case 517:
                index = 31;
                break;
            case 518:
                index = 32;
                break;
            default:
                index = 0;
                break;
        }
        return getShaderNative(index, true);
    }

    private static native void initNative();
    /**
     * Every index passed in comes from one of the four switch tables above, and external is true
     * only from the two external lookups.
     */
    private static native String getShaderNative(int index, boolean external);
}
