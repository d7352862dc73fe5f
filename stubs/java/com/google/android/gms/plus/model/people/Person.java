package com.google.android.gms.plus.model.people;

/**
 * Stand-in for the Google+ profile of the signed-in account (see Plus): the display name is the
 * account name before '@', the picture a URL on the app's profile host.
 */
public class Person {
    private final String displayName;
    private final Image image;

    public Person(String accountName) {
        int at = accountName.indexOf('@');
        displayName = at < 0 ? accountName : accountName.substring(0, at);
        image = new Image("https://user-profile.clipstudio.example/google/" + displayName + ".jpg");
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
