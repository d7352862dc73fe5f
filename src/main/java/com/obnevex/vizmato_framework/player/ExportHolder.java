package com.obnevex.vizmato_framework.player;

/**
 * Something that holds an export of a movie (an Exporter).
 */
public interface ExportHolder {
}
