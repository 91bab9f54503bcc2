/*
 * Downloads images over HTTP on a background AsyncTask and returns them on the main thread, and
 * also reads an image's EXIF rotation and rotates a bitmap. download and downloadOnlyThumbnail
 * each start a new BitmapDownloadTask. Its doInBackground fetches the URLs in order into a map
 * keyed by URL, and onPostExecute then calls either onDownloadSuccess or onDownloadFailed on the
 * listener. To rotate an image, pass the angle from retrieveDegree to rotation.
 */
package com.cyranex.extra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapUtil {
    /**
     * Returns at once; the listener is called later on the UI thread.
     */
    public static void download(OnBitmapDownloadListener onBitmapDownloadListener, String... urls){
        new BitmapDownloadTask(onBitmapDownloadListener).execute(urls);
    }

    public static void downloadOnlyThumbnail(OnBitmapDownloadListener onBitmapDownloadListener,int width,int height,String... urls){
        // ThumbnailUtils.extractThumbnail center-crops and scales each decoded image to exactly
        // width by height.
        new BitmapDownloadTask(onBitmapDownloadListener,true,width,height).execute(urls);
    }

    public static final String ROOT="http://203.0.113.10:65431/uploadfiles/";

    private static class BitmapDownloadTask extends AsyncTask<String,Void,Map<String,Bitmap>>{

        private OnBitmapDownloadListener listener;
        private boolean isThumbnailOnly;
        private int thumbnailWidth;
        private int thumbnailHeight;

        public BitmapDownloadTask(OnBitmapDownloadListener listener) {
            this.listener = listener;
        }

        public BitmapDownloadTask(OnBitmapDownloadListener listener, boolean isThumbnailOnly, int thumbnailWidth, int thumbnailHeight) {
            this.listener = listener;
            this.isThumbnailOnly = isThumbnailOnly;
            this.thumbnailWidth = thumbnailWidth;
            this.thumbnailHeight = thumbnailHeight;
        }

        @Override
        protected Map<String,Bitmap> doInBackground(String... args) {
            // LinkedHashMap keeps results in argument order; a duplicate URL is fetched twice but
            // keeps one entry, at its first position.
            Map<String,Bitmap> map=new LinkedHashMap<String, Bitmap>();
            try {
                for(String arg:args){
                    // Downloads run one after another, so a slow URL delays every later one, by up
                    // to 10 s to connect plus 15 s per read.
                    URL url = new URL(arg);
                    HttpURLConnection connection =(HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10*1000);
                    connection.setReadTimeout(15*1000);
                    if(isThumbnailOnly){
                        Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        map.put(arg, ThumbnailUtils.extractThumbnail(bitmap,thumbnailWidth,thumbnailHeight));
                    }
                    else{
                        // decodeStream gives null for bytes it can't decode, and that null is
                        // still stored under the URL.
                        map.put(arg, BitmapFactory.decodeStream(connection.getInputStream()));
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                // One IOException on any URL discards every image already fetched, so the listener
                // gets only onDownloadFailed.
                map=null;
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String,Bitmap> result) {
            super.onPostExecute(result);
            // Null means an IOException was thrown, and empty means no URLs were given; both count
            // as failure. A success map can still hold null bitmaps.
            if (result!=null&&!result.isEmpty()){
                listener.onDownloadSuccess(result);
            }else{
                listener.onDownloadFailed();
            }
        }
    }

    public interface OnBitmapDownloadListener{
        void onDownloadSuccess(Map<String,Bitmap> bitmaps);
        void onDownloadFailed();
    }

    /**
     * Returns 0 for a null or empty path, an unreadable file, or any orientation other than the
     * three plain rotations, such as mirrored ones.
     */
    public static int retrieveDegree(String path){
        int degree=0;
        if(!TextUtils.isEmpty(path)){
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return degree;
    }

    public static Bitmap rotation(int degree,Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filter true the result is smoothed; at 90 or 270 the width and height swap, so a
        // 400x300 bitmap becomes 300x400.
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }
}
