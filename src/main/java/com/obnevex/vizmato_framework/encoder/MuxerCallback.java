/*
 * Passes the muxer's output path check on to the owning encoder's callback, which must be
 * non-null.
 */
package com.obnevex.vizmato_framework.encoder;

import com.obnevex.multimedia.codec.OutputFilter;

class MuxerCallback implements OutputFilter {
    final MovieEncoder encoder;

    MuxerCallback(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public boolean accept(String filePath) {
        return encoder.callback.isPathAccepted(filePath);
    }
}
