/*
 * Holds the process-wide S3 clients and TransferUtility instances for two roles in static fields:
 * one is built through initTransfer and one through initDownloader. Each init builds its client
 * and utility only on its first call, while the field is still null, and starts TransferService
 * with it. Every call, first or not, then cancels queued transfers of the chosen types. Both
 * clients use region US_EAST_1 and pass through setEndpoint. The getters return null until the
 * matching init has run.
 */
package com.obnevex.vizmato.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.obnevex.vizmato.dialog.AppUtils;

public class CloudTransferManager {


    private static AmazonS3Client uploadClient;
    private static AmazonS3Client downloadClient;
    private static TransferUtility uploadUtility;
    private static TransferUtility downloadUtility;

    private static final String TAG = CloudTransferManager.class.getSimpleName();

    /** Name under which AppUtils points S3 at another machine; unpointed, S3's own endpoint stays. */
    private static final String S3_HOST = "https://s3.example";

    /**
     * Filled lazily by the credentials classes of this package on their first call and shared by
     * them afterwards, so the codec decodes each value at most once per process.
     */
    static String accessKeyCache = null;
    static String secretKeyCache = null;

    final static byte[] encryptedAccessKey = {
            // encoded access key
    };

    final static byte[] encryptedSecretKey = {
            // encoded secret key
    };

    final static byte[] encryptedUploadAccessKey = {
            // encoded upload access key
    };
    final static byte[] encryptedUploadSecretKey = {
            // encoded upload secret key
    };

    /**
     * Picks the credentials class by the flag and wraps it in a StaticCredentialsProvider, so the
     * client reads that same object for every request.
     */
    private static StaticCredentialsProvider createCredentials( boolean download ){

        if( download ) {
            return new StaticCredentialsProvider(new DownloadCredentials());
        }
        else {
            return new StaticCredentialsProvider(new FallbackCredentials());
        }

    }

    private static void createDownloadClient() {

        StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(new ObfuscatedCredentials());

        // S3 Client
        downloadClient = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        downloadClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        setEndpoint(downloadClient);

    }

    private static void initClient(StaticCredentialsProvider credentialsProvider) {
        Log.i(TAG, "Started Authen");

        // S3 Client
        uploadClient = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        uploadClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        setEndpoint(uploadClient);
        Log.i(TAG, "Finished Authentication");
    }

    /**
     * AppUtils.serverUrl is given S3_HOST. Only a return value that differs from it replaces the
     * client's endpoint, so an unchanged value leaves the endpoint that the region chose.
     */
    private static void setEndpoint(AmazonS3Client client) {
        String endpoint = AppUtils.serverUrl(S3_HOST);
        if (!S3_HOST.equals(endpoint)) {
            client.setEndpoint(endpoint);
        }
    }

    public static AmazonS3Client getS3Client(){
        return uploadClient;
    }

    /**
     * The flag picks the credentials for a first-time client and which transfers are cancelled:
     * true cancels uploads and downloads on the upload utility, false only its downloads. A later
     * call with the other flag reuses the client built first.
     */
    public static void initTransfer( Context context, boolean upload) {

        if (uploadUtility == null) {
            initClient(createCredentials(upload));
            uploadUtility = new TransferUtility(uploadClient, context);
            // the service pauses transfers while the network is lost
            context.startService(new Intent(context, TransferService.class));
        }

        if( upload ) {
            cancelUploads();
            cancelPendingDownloads();
        }
        else{
            cancelPendingDownloads();
        }
    }

    /**
     * Uses uploadUtility, so initTransfer must have run first; before that the field is null.
     */
    public static void cancelPendingDownloads() {

        uploadUtility.cancelAllWithType(TransferType.DOWNLOAD);

    }

    /**
     * The null check lets this run before initDownloader.
     */
    public static void cancelDownloads(){
        if( downloadUtility != null ){
            downloadUtility.cancelAllWithType(TransferType.DOWNLOAD);
        }
    }

    private static void cancelUploads(){
        uploadUtility.cancelAllWithType(TransferType.UPLOAD);
    }

    public static TransferUtility getUploadUtility() {
        return uploadUtility;
    }

    public static TransferUtility getDownloadUtility(){
        return downloadUtility;
    }

    /**
     * Builds the download client and utility once; every call, including the first, then cancels
     * each download on that utility.
     */
    public static void initDownloader( Context context ) {

        if (downloadUtility == null) {
            createDownloadClient();
            downloadUtility = new TransferUtility(downloadClient, context);
            context.startService(new Intent(context, TransferService.class));
        }
        cancelDownloads();
    }
}
