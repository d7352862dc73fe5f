/*
 * Declares how a welcome screen is marked active and is faded or shifted by direction.
 */
package com.obnevex.vizmato.fragments;

public interface WelcomeScreenTransitionHelper {
    void setActiveScreen( boolean activeScreen );

    void updateAlpha( float alpha, boolean toRight );

    void updatePositioning( float alpha, boolean toRight );
}
