package com.obnevex.vizmato_framework.catalog;

import java.util.HashMap;

/**
 * Default parameters of the framework's players and pipelines.
 */
public class DefaultParams {

    private DefaultParams() {
    }

    /** The parameters of a pipeline with no flavour: flavour 0, video effect 500 (pass-through). */
    public static HashMap<String, Object> getDefaults() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FLAVOUR_ID", 0);
        params.put("FILTER_VIDEO_EFFECT", 500);
        return params;
    }
}
