/*
 * Glide bitmap transformation that center-crops to the requested size and paints the result
 * through a bitmap shader as a rounded rectangle. It then repaints each excepted corner as a
 * square patch. Its identity is the key string built from the radius and the four flags. equals,
 * hashCode and the disk cache key all use that string, so instances with equal settings share
 * cached results.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角变换：先居中裁剪到目标大小，再把四角画成圆角；setExceptCorner 里为 true 的角保持直角
 */
public class CornerTransform extends BitmapTransformation {
    private float radius;
    private boolean exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom;

    public CornerTransform(Context context, float radius) {
        // radius is in pixels, as drawRoundRect takes it.
        this.radius = radius;
    }

    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        exceptLeftTop = leftTop;
        exceptRightTop = rightTop;
        exceptLeftBottom = leftBottom;
        exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // After this the bitmap has the requested size, so w and h below are the output
        // dimensions.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int w = source.getWidth(), h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        // Needed so the pixels left outside the rounded corners stay transparent rather than being
        // treated as opaque.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels to the same coordinates, so the round rect shows the
        // cropped image with its corners cut off.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // 不要圆角的角用直角方块盖住
        float r = Math.min(radius, Math.min(w, h) / 2f);
        if (exceptLeftTop) canvas.drawRect(0, 0, r, r, paint);
        if (exceptRightTop) canvas.drawRect(w - r, 0, w, r, paint);
        if (exceptLeftBottom) canvas.drawRect(0, h - r, r, h, paint);
        if (exceptRightBottom) canvas.drawRect(w - r, h - r, w, h, paint);
        return result;
    }

    private String key() {
        // Any change to the radius or a corner flag changes this string, and with it equality, the
        // hash and the disk cache key.
        return "hdu.com.rmsearch.view.CornerTransform" + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // UTF-8 bytes of the same key, so disk cache entries differ exactly when equals would
        // report the transforms as different.
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
