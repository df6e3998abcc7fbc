/*
 * Reads the "photoPath" extra during onCreate, loads it into the image view with Glide, and keeps
 * it in mPhotoPath so the confirm button can hand the same string back to the caller.
 */
package com.mivilia.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;

/**
 * Shows a picture given by path and returns that path when the user confirms it.
 */
public class PicturePreviewActivity extends Activity implements View.OnClickListener{

    private ImageView mImg;
    private String mPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        mImg = findViewById(R.id.img);

        findViewById(R.id.bakc_img).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Without the extra this is null, and confirming would then return a null path.
        mPhotoPath = getIntent().getStringExtra("photoPath");
        Glide.with(this).load(mPhotoPath).into(mImg);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bakc_img:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.finish_tv:
                Intent intent = new Intent();
                // Uses the same key that was read, so the caller gets back exactly the path it
                // sent.
                intent.putExtra("photoPath", mPhotoPath);
                // The result must be set before finish() so that it reaches the caller.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
