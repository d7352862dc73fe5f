/*
 * Declares an empty package-private class with no members.
 */
package com.obnevex.vizmato.download;

class DownloadPlaceholder {
}
