package com.obnevex.vizmato.adapters;

/**
 * Told the geometry of a theme grid: its fixed column and row counts, labels and highlight.
 */
public interface ThemeUpdateListener {
    void onThemeUpdate(int columnCount, int rowCount, boolean showLabels, boolean highlighted);
}
