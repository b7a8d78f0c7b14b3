/*
 * Plays one video, given by the "path" intent extra, in a MyJzvdStd player with its fullscreen and
 * download buttons hidden. main shows an empty-state layout when the path is empty or the text
 * "null". Otherwise it sets up the player, loads a thumbnail from the same path with Glide and
 * starts playback. onDestroy releases the player.
 */
package hdu.com.rmsearch.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.view.MyJzvdStd;

/**
 * 播放视频
 */
public class PlayMovieActivity extends BaseActivity{

    private MyJzvdStd myJzvdStd;
    private String path;
    private LinearLayout ll_empty,ll;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        path=getIntent().getStringExtra("path");
        myJzvdStd=findViewById(R.id.jz_video);
        ll_empty=findViewById(R.id.ll_empty);
        ll=findViewById(R.id.ll);
        myJzvdStd.fullscreenButton.setVisibility(View.GONE);
        myJzvdStd.downLoad.setVisibility(View.GONE);
        // Both the empty string and the literal text "null" count as no video.
        if (path.equals("")||path.equals("null")){
            ll_empty.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        }else {
            myJzvdStd.setUp(path);
            // Uses the video path itself as the thumbnail source shown in the player.
            Glide.with(this).load(path).into(myJzvdStd.thumbImageView);
            myJzvdStd.startVideo();
            ll_empty.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a destroy that happens before main has assigned the player.
        if(myJzvdStd!=null){
            myJzvdStd.releaseVideos();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.play_movie;
    }
}
