/*
 * Keeps one photo Uri and one file name in static fields, so one caller can set them and any later
 * caller can read them back; both start as null.
 */
package com.cyranex.util.cameraalbum;

import android.net.Uri;

public class Urls {

    private static Uri photoUri;
    private static String fileName;
    public static Uri getPhotoUri() {
        return photoUri;
    }
    public static void setPhotoUri(Uri photoUri) {
        Urls.photoUri = photoUri;
    }

    public static String getFileName() {
        return fileName;
    }

    public static void setFileName(String fileName) {
        Urls.fileName = fileName;
    }
}
