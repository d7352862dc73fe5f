/*
 * Supplies S3 credentials by decoding byte arrays held in CloudTransferManager with UtilsCodec on
 * every call, with no caching.
 */
package com.obnevex.vizmato.download;

import com.amazonaws.auth.AWSCredentials;
import com.obnevex.multimedia.utils.UtilsCodec;

final class DownloadCredentials implements AWSCredentials {
    @Override
    public String getAWSAccessKeyId() {

        return UtilsCodec.getInstance().decode(CloudTransferManager.encryptedUploadAccessKey);

    }

    @Override
    public String getAWSSecretKey() {

        return UtilsCodec.getInstance().decode(CloudTransferManager.encryptedUploadSecretKey);

    }
}
