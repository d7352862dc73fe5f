/*
 * Lazily creates one shared instance around a single initialized Utils. Its synchronized methods
 * make encode and decode calls on that instance run one at a time.
 */
package com.obnevex.multimedia.utils;

public class UtilsCodec {

    private Utils utils;
    private static UtilsCodec instance;
    private static final String TAG = UtilsCodec.class.getSimpleName();

    private UtilsCodec() {
        utils = new Utils();
        utils.initialize();
    }

    public synchronized String decode(byte[] in) {
        return utils.decode(in);
    }

    public  synchronized byte[] encode(String in) {
        return utils.encode(in);
    }

    public static UtilsCodec getInstance() {
        if (instance == null)
            instance = new UtilsCodec();

        return instance;
    }
}
