/*
 * Declares an empty package-private class with no members.
 */
package com.obnevex.vizmato.adapters;

class AudioListPlaceholder {
}
