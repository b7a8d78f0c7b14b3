/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, with a row of dots
 * that marks the current image, and saves the current image on request. The pager reports a huge
 * item count and maps each page to an image by position modulo the list size, so swiping wraps
 * round the list, while onPageSelected keeps pos and the dots in step. The download button shows a
 * permission popup and asks for storage permissions; once they are granted, it fetches
 * list.get(pos) on a background thread. That thread stores the result in bitmap and posts message
 * 1 or 2 to the handler, which saves the image or reports the failure and dismisses the loading
 * dialog.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.EmptyUtils;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SavePhotoUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FullImageViewActivity extends BaseActivity {

    private ImageView close, download;
    private ViewPager topVp;
    private LinearLayout lin_points;
    private List<TextView> txtPoints;
    /**
     * Replaced in main() by the intent's "path" extra; every index into it is reduced modulo its
     * size.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Index into list of the image on screen. It starts from the "pos" extra and is updated on
     * each page change; the download uses it.
     */
    private int pos;
    /**
     * Shared between the download thread and the handler; it is set before the message is sent.
     */
    private Bitmap bitmap;
    private LoadingDialogUtil load;

    @Override
    protected void main() {
        super.main();
        setContentView(R.layout.full_imageview_activity);
        SetTitleBarUtils.setTransparentStatusBarWhite(this);
        load = new LoadingDialogUtil(this);
        Intent intent = getIntent();
        list = intent.getStringArrayListExtra("path");
        // The position comes as a string extra, and parseInt throws NumberFormatException if it is
        // missing or not numeric.
        pos = Integer.parseInt(intent.getStringExtra("pos"));
        System.out.println("list===" + list);
        System.out.println("po===" + pos);
        lin_points = findViewById(R.id.lin_points);
        close = findViewById(R.id.close);
        download = findViewById(R.id.download);
        close.setOnClickListener(v -> {
            finish();
        });
        download.setOnClickListener(v -> {
            // The popup is shown first so it is on screen while permissions are requested; both
            // permission callbacks close it.
            show_permissions();
            startPreviewWithPermission();
        });
        initVp();
        initCircle();
    }

    private void startPreviewWithPermission() {
        requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                closeCusPop();
                load.show();
                // Uses pos at the moment of the grant, so this is the image shown when permission
                // came back.
                downLoadPhoto(list.get(pos));
            }

            @Override
            public void denied() {
                closeCusPop();
                Toast.makeText(FullImageViewActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void downLoadPhoto(String url) {
        // The fetch runs on a new thread because Android does not allow network access on the main
        // thread.
        new Thread(() -> {
            bitmap = getBitmap(url);
            // getBitmap returns null on any failure, which becomes message 2.
            if (EmptyUtils.isNotEmpty(bitmap)) {
                handler.sendEmptyMessage(1);
            } else {
                System.out.println("bitmap is null--------------");
                handler.sendEmptyMessage(2);
            }
        }).start();
    }
    /**
     * Created on the main thread, so handleMessage runs there; both branches dismiss the dialog
     * that granted() showed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SavePhotoUtil.saveBitmap(FullImageViewActivity.this, bitmap);
                load.dismiss();
            } else if (msg.what == 2) {
                load.dismiss();
                Toast.makeText(FullImageViewActivity.this, "图片下载失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void show_permissions() {
        String permisionString = Constant.photo;
        permissionsPopupWindow = new UserPermissionsPopupWindow(FullImageViewActivity.this, permisionString);
        // A fresh copy of the layout is inflated only to give showAtLocation an anchor view.
        View view = LayoutInflater.from(FullImageViewActivity.this).inflate(R.layout.full_imageview_activity, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Returns null when any exception is thrown, including a cast failure on a non-HTTP URL, or
     * when decodeStream cannot decode the data.
     */
    public Bitmap getBitmap(String vString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(vString);
            URLConnection connection = url.openConnection();
            // A positive length becomes the buffer size, so a 204800-byte image gets a 204800-byte
            // buffer.
            int contentLength = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            InputStream is = connection.getInputStream();
            // the length is -1 when the server does not send it
            BufferedInputStream bufis = contentLength > 0
                    ? new BufferedInputStream(is, contentLength)
                    : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bufis);
            bufis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Adds one 20x20-pixel dot with 7-pixel margins for each image; the dot at pos starts checked,
     * so the dots must be built after pos is read.
     */
    private void initCircle() {
        txtPoints = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(this);

            if (i == pos) {
                textView.setBackgroundResource(R.drawable.point_check);
            } else {
                textView.setBackgroundResource(R.drawable.point_uncheck);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(7, 7, 7, 7);
            textView.setLayoutParams(params);
            txtPoints.add(textView);
            lin_points.addView(textView);
        }
    }

    /**
     * index must already be a list index, reduced modulo the size; exactly that dot is checked and
     * all the others are cleared.
     */
    public void changePoints(int index) {
        System.out.println("p===" + index);
        if (txtPoints != null) {
            for (int i = 0; i < txtPoints.size(); i++) {
                if (index == i) {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_check);
                } else {
                    txtPoints.get(i).setBackgroundResource(R.drawable.point_uncheck);
                }
            }
        }
    }

    private void initVp() {
        topVp = findViewById(R.id.viewPager);
        PagerAdapter adp = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // The huge count makes the pager practically endless; instantiateItem folds each
                // page back onto the list.
                return Integer.MAX_VALUE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(FullImageViewActivity.this);
                // With 3 images, page 7 shows image 7 % 3 = 1. Caching is off, so each page load
                // fetches the image again.
                Glide.with(FullImageViewActivity.this).load(list.get(position % list.size())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView);
                container.addView(photoView);
                return photoView;
            }

        };

        topVp.setAdapter(adp);
        // The pager starts at page pos, near the low end of the range, so swiping backwards stops
        // at page 0.
        topVp.setCurrentItem(pos);
        topVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reduces the page to a list index the same way instantiateItem does, so the dots,
                // pos and the image shown stay in step.
                changePoints(position % list.size());
                pos = position % list.size();
                System.out.println("pos2===" + pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.full_imageview_activity;
    }
}
