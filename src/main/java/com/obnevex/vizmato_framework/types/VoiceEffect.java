package com.obnevex.vizmato_framework.types;

/**
 * Voice effects as a kind of theme effect. No constant is offered yet.
 */
public enum VoiceEffect {
}
