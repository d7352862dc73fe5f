package com.obnevex.vizmato_framework.types;

/**
 * The colour looks of the filter catalogue (FILTER_VIDEO_EFFECT 500..516); VZNoVideoEffect is 500.
 */
public enum VideoEffect {
    VZMemoriesVideoEffect,
    VZOldBWVideoEffect,
    VZSpookyVideoEffect,
    VZVintageVideoEffect,
    VZNostalgiaVideoEffect,
    VZCineVideoEffect,
    VZNoirVideoEffect,
    VZBlockbusterVideoEffect,
    VZEpicVideoEffect,
    VZOldSchoolVideoEffect,
    VZ70sVideoEffect,
    VZNoVideoEffect
}
