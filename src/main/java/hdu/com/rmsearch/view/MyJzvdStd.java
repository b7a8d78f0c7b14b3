/*
 * Video player view built on JzvdStd that adds a download icon at the right end of the player's
 * top bar. The page that holds the player sets the icon's click handling through the public field.
 * It also offers a setUp that plays a URL with an empty title, and a call that releases every
 * video through Jzvd.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 视频播放器：在 JzvdStd 的顶部栏加一个下载按钮（点击由页面设置）
 */
public class MyJzvdStd extends JzvdStd {
    /**
     * Null until init has run; init creates it once for each player.
     */
    public ImageView downLoad;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        downLoad = new ImageView(context);
        downLoad.setImageResource(android.R.drawable.stat_sys_download);
        // Converts 40 dp to pixels: at density 3 the icon is 120 by 120 pixels.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // topContainer must exist at this point, which is why the icon is added after super.init.
        topContainer.addView(downLoad, params);
    }

    // 无标题播放
    public void setUp(String url) {
        // Passes an empty string as the title.
        setUp(url, "");
    }

    public void releaseVideos() {
        // Static call: it releases every player, not just this one.
        Jzvd.releaseAllVideos();
    }
}
