/*
 * Full-screen viewer that loads the image at the "url" intent extra into a zoomable PhotoView with
 * Glide. It bypasses both the memory and disk caches, so each opening fetches the image again; the
 * close button finishes the activity.
 */
package hdu.com.rmsearch.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

public class EnlargeImageActivity extends AppCompatActivity {

    private ImageView close;
    private PhotoView image;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enlargeimage_activity);
        SetTitleBarUtils.setTransparentStatusBar(this);
        // This is null if the caller added no "url" extra, and it is passed to Glide unchanged.
        url = getIntent().getStringExtra("url");
        close = findViewById(R.id.close);
        image = findViewById(R.id.imageView);
        Glide.with(this)
                .load(url)
                .skipMemoryCache(true)  //设置不进行内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE) // 设置不进行磁盘缓存
                .into(image);
        close.setOnClickListener(v -> finish());


    }
}
