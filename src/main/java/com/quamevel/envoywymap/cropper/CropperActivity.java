package com.quamevel.envoywymap.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture taken for a field (extras "SEARCH_FIELD", "MAIN_ACTIVITY", "ITEM", "DISPLAY_OCR"); a tap
 * closes it. The picture is kept until releaseBitmap.
 */
public class CropperActivity extends Activity {

    public static Bitmap mImage;

    public static void releaseBitmap() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setImageBitmap(mImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
    }
}
