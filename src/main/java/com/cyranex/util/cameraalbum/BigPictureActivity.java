/*
 * Shows one picture full screen: the "position" extra picks an entry of
 * Delivery2Activity.file_list, Bimp.bigImageSize turns that entry into a bitmap, and the bitmap
 * goes into the bigPicture view. The screen width and height are read into fields when the
 * activity is created. A pair of scale factors is kept for enlarging the picture, and each
 * enlargement builds on the last one.
 */
package com.cyranex.util.cameraalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.torlaza.sld.R;
import com.cyranex.SLDApplication;
import com.cyranex.activity.Delivery2Activity;

import java.io.IOException;

public class BigPictureActivity extends Activity {

    private ImageView bigPicture;

    private int displayWidth;
    private int displayHeight;
    private float scaleWidth = 1.f;
    private float scaleHeight = 1.f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application instance before the layout is set.
        SLDApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_big_picture);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        bigPicture = (ImageView)findViewById(R.id.bigPicture);

        Intent intent = getIntent();
        // -1 is the fallback when the extra is absent, and it is passed to get unchanged.
        int position = intent.getIntExtra("position", -1);
        Bitmap bitmap = null;
        try {
            bitmap = Bimp.bigImageSize(Delivery2Activity.file_list.get(position));
        } catch (IOException e) {
            e.printStackTrace();
        }
        bigPicture.setImageBitmap(bitmap);
    }

    private void big(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // The factors compound across calls, so successive calls scale the given bitmap by 2, 4, 8
        // and so on.
        scaleWidth *= 2;
        scaleHeight *= 2;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        bigPicture.setImageBitmap(resizeBmp);
    }

}
