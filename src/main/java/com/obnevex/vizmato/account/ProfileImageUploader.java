/*
 * Uploads a local image to an S3 bucket as the user's profile picture, under a key made from the
 * user id, and makes it publicly readable. A ProfileUploadListener follows the transfer; when it
 * completes, the listener registers the public URL with the server and then reports to the given
 * callback.
 */
package com.obnevex.vizmato.account;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.obnevex.vizmato.download.CloudTransferManager;

import java.io.File;

public class ProfileImageUploader{
    private static final String TAG = ProfileImageUploader.class.getSimpleName();

    public void uploadProfileImage(Context mainActivity, String userId, String filePath, ProfileUploadCallback callback){
        String BUCKET_NAME = "clipstudio-user-profile";

        // The transfer manager is initialised here, before its upload utility is fetched on the
        // next line.
        CloudTransferManager.initTransfer(mainActivity, true);
        TransferUtility transferUtility = CloudTransferManager.getUploadUtility();
        // Example: user id 42 gives key 42.jpg, so a later upload for the same user writes over
        // the earlier object.
        String keyName = userId + ".jpg";
        TransferObserver transferObserver = transferUtility.upload(BUCKET_NAME, keyName, new File(filePath), CannedAccessControlList.PublicRead);
        transferObserver.setTransferListener(new ProfileUploadListener(this, keyName, callback, userId));
    }

}
