/*
 * Predicate on an output file path, passed by MultimediaEncoder to its Muxer.
 */
package com.obnevex.multimedia.codec;

public interface OutputFilter {
    boolean accept(String outputFile);
}
