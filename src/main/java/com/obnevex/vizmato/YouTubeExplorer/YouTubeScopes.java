package com.obnevex.vizmato.YouTubeExplorer;

public class YouTubeScopes {

    /**
     * OAuth scopes handed to GoogleAccountCredential; the second grants YouTube account access.
     */
    public static final String[] SCOPES = {
            "profile", "https://www.googleapis.com/auth/youtube"
    };
}
