/*
 * Rescales a stream of timestamps by stretching or shrinking the gap since the previous input
 * according to the mode, adding the result onto the previous output. For example, in mode 2 the
 * inputs 0 and 40,000 give 0 and 20,000; in mode 0 they give 0 and 80,000.
 */
package com.obnevex.vizmato.encoder;

public class TimeScaler {
    private static final String TAG = TimeScaler.class.getSimpleName();

    private long lastInput = 0;
    private long lastOutput = 0;
    // 0: slow (intervals doubled), 1: normal, 2: fast (intervals halved)
    private int mode = 1;

    public TimeScaler(int mode) {
        this.mode = mode;
    }

    private long scale(long timestamp) {
        long diff = timestamp - lastInput;
        long out = timestamp;
        // A backward input passes through unscaled and becomes the new base for later gaps.
        if (diff >= 0) {
            switch (mode) {
                case 2:
                    diff /= 2;
                    break;
                case 0:
                    diff *= 2;
                    break;
                default:
                    break;
            }
            out = lastOutput + diff;
        }
        return out;
    }

    public long filter(long timestamp) {
        long ret = timestamp;
        if(lastInput != -1) {
            ret = scale(timestamp);
        }
        // Recording both the input and the output keeps later gaps measured on the input side but
        // accumulated on the output side.
        lastInput = timestamp;
        lastOutput = ret;
        return ret;
    }

    public void reset() {
        // In mode 1 the state is kept; other modes start again from 0 for both input and output.
        if(mode != 1) {
            lastInput = 0;
            lastOutput = 0;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getLastOutput() {
        return lastOutput;
    }
}
