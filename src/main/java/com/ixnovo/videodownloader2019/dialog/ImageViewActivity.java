/*
 * Displays the image named by the "src" extra, loaded with Glide into the layout's image view.
 */
package com.ixnovo.videodownloader2019.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnovo.videodownloader2019.R;

/**
 * Shows the image at the "src" extra.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Glide.with(this) ties the load to this activity's lifecycle, so the request is cleared
        // when the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("src")).into((ImageView) findViewById(R.id.image));
    }
}
