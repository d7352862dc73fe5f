/*
 * Supplies S3 credentials by decoding CloudTransferManager's encryptedAccessKey and
 * encryptedSecretKey arrays on first use and caching them in its static fields. Its code matches
 * FallbackCredentials, and both share that cache.
 */
package com.obnevex.vizmato.download;

import com.amazonaws.auth.AWSCredentials;
import com.obnevex.multimedia.utils.UtilsCodec;

final class ObfuscatedCredentials implements AWSCredentials {
    @Override
    public String getAWSAccessKeyId() {
        if( null == CloudTransferManager.accessKeyCache ) {
            CloudTransferManager.accessKeyCache = UtilsCodec.getInstance().decode(CloudTransferManager.encryptedAccessKey);
        }
        return CloudTransferManager.accessKeyCache;
    }

    @Override
    public String getAWSSecretKey() {
        if( null == CloudTransferManager.secretKeyCache ) {
            CloudTransferManager.secretKeyCache = UtilsCodec.getInstance().decode(CloudTransferManager.encryptedSecretKey);
        }
        return CloudTransferManager.secretKeyCache;
    }
}
