/*
 * Fetches one URL over HttpURLConnection in the background and reports the outcome to a
 * DownloadListener. downloadFile returns null on success or a short message otherwise, and
 * notifyResult maps null to onDownloadSucceeded and any message to onDownloadFailed. In memory
 * mode the body is kept as a string for the listener. Otherwise it streams into a temporary part
 * file beside params[1], which is renamed onto it at the end.
 */
package com.obnevex.vizmato.download;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDownloader extends AsyncTask<String, Void, String> {

    private static final String TAG = UrlDownloader.class.getSimpleName();

    /**
     * Null skips the content-type check. Otherwise the header must match exactly, so "text/html;
     * charset=utf-8" fails against "text/html".
     */
    private String expectedContentType = null;
    private boolean keepInMemory = false;
    private DownloadListener listener;
    /**
     * Set only in memory mode; in file mode it stays null, and the listener receives that null on
     * success.
     */
    private String result = null;
    /**
     * Set only once the temp file exists, so doInBackground deletes it only for runs that got that
     * far.
     */
    private File part;

    public UrlDownloader() {

    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
    public void setContentType(String contentType) {
        this.expectedContentType = contentType;
    }

    public void setKeepInMemory( boolean flag ){
        this.keepInMemory = flag;
    }

    protected String downloadFile(String... params){

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
             String yourIURLString = params[0];
             URL url = new URL(yourIURLString);
             connection = (HttpURLConnection) url.openConnection();
             connection.setDoInput(true);
             connection.connect();
             String act = connection.getContentType();
             if( null != this.expectedContentType && !act.equals(this.expectedContentType) ){
                 return "Invalid Content Type";
             }
             // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
             int code = connection.getResponseCode();
             if (code != HttpURLConnection.HTTP_OK) {
                 return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
             }
             // might be -1: server did not report the length
             int fileLength = connection.getContentLength();
             // download the file
             input = connection.getInputStream();
             if( this.keepInMemory ) {
                 output = new ByteArrayOutputStream();
             }
             else {
                 String destFile = params[1];
                 File f = new File(destFile);
                 File parent = f.getParentFile();
                 // Missing directories are created. The bytes go to a file of this download's own
                 // beside the destination, which replaces an existing file only once whole.
                 parent.mkdirs();
                 part = File.createTempFile(f.getName(), ".part", parent);
                 output = new FileOutputStream(part, false);
             }
             byte data[] = new byte[4096];
             long total = 0;
             int count;
             // Reads 4096-byte chunks until read returns -1. Cancellation is checked once per
             // chunk, so a cancelled task stops after at most one more chunk.
             while ((count = input.read(data)) != -1) {
                 // allow canceling
                 if (isCancelled()) {
                     input.close();
                     return "Cancelled!";
                 }
                 total += count;
                 output.write(data, 0, count);
             }
             if( this.keepInMemory ) {
                 this.result = output.toString();
             }
             else {
                 output.close();
                 // Closing before the rename flushes every byte into the part file. A failed
                 // rename leaves that file for doInBackground to delete.
                 if (!part.renameTo(new File(params[1]))) return "Not saved";
             }
        }
        catch (Exception e) {
            // Any exception becomes its text as the result, which notifyResult treats as failure.
            return e.toString();
        }
        finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;

    }

    @Override
    protected void onPreExecute(){

    }

    protected void notifyResult( String result ){
        if( result == null ){
            if( this.listener != null ){
                this.listener.onDownloadSucceeded(this.result);
            }
        }
        else{
            if( this.listener != null ){
                this.listener.onDownloadFailed();
            }
        }
    }

    @Override
    protected void onPostExecute(String result){

        notifyResult(result);

    }

    @Override
    protected String doInBackground(String... strings) {
        String result = this.downloadFile(strings);
        // A download cut short leaves no partial file to pass for the content.
        if (result != null && part != null) part.delete();
        return result;
    }
}
