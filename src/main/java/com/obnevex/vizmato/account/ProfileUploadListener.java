/*
 * Watches one profile image upload. When the transfer completes, it builds the public URL from the
 * object key and starts a ProfileUrlUpdateTask with that URL and the user id. Upload errors are
 * logged and reported to the callback with a fixed message.
 */
package com.obnevex.vizmato.account;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class ProfileUploadListener implements TransferListener {
    final ProfileImageUploader uploader;
    final String key;
    final ProfileUploadCallback callback;
    final String userId;

    ProfileUploadListener(ProfileImageUploader uploader, String key, ProfileUploadCallback callback, String userId){
        this.uploader = uploader;
        this.key = key;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onStateChanged(int id, TransferState transferState) {
        // Other states, such as in progress or paused, are ignored; only COMPLETED starts the
        // server update.
        if(transferState == TransferState.COMPLETED){
            // Example: key 42.jpg gives the profile host followed by /42.jpg.
            String url = "https://user-profile.clipstudio.example" + "/" + key;
            new ProfileUrlUpdateTask(callback).execute(url, userId);
        }
    }

    @Override
    public void onError(int id, Exception e) {
        e.printStackTrace();
        callback.onError("failed to upload image");
    }
}
