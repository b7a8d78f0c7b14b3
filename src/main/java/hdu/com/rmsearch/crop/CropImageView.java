package hdu.com.rmsearch.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a photo fitted to the view (centred, whole image visible) with a crop rectangle on top. The
 * rectangle is moved by dragging inside it and resized by dragging a corner; it always stays on the
 * image. It starts on the whole image, or, when CropImageActivity got crop coordinates from the
 * server (mSwitch other than "1"), on the region a, b (left, right) and c, d (top, bottom) that the
 * activity converted to view pixels.
 */
public class CropImageView extends ImageView {

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap image;
    /** Crop rectangle in view pixels; null until the view knows its size and image. */
    private RectF cropRect;
    /** NONE, MOVE, or the corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    private int mode = NONE;
    private float lastX, lastY;
    private final float handle;
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        handle = 20 * context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(handle / 10);
    }

    /**
     * Decodes the photo at uri and shows it; the crop rectangle starts again.
     */
    @Override
    public void setImageURI(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            image = null;
        }
        cropRect = null;
        super.setImageBitmap(image);
    }

    /**
     * The photo as decoded, at its own size.
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Renders the view's content at w x h (the view's own size gives on-screen pixels) and returns
     * the part inside the crop rectangle, scaled the same way.
     */
    public Bitmap getCroppedImage(int w, int h) {
        ensureCrop();
        float sx = (float) w / getWidth();
        float sy = (float) h / getHeight();
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        canvas.scale(sx, sy);
        canvas.drawBitmap(image, null, imageRect(), new Paint(Paint.FILTER_BITMAP_FLAG));
        Rect r = new Rect(Math.round(cropRect.left * sx), Math.round(cropRect.top * sy),
                Math.round(cropRect.right * sx), Math.round(cropRect.bottom * sy));
        r.intersect(0, 0, w, h);
        return Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cropRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ensureCrop()) {
            return;
        }
        // Dim everything outside the rectangle, then outline it and mark its corners.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, linePaint);
        float[] corners = corners();
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(corners[2 * i], corners[2 * i + 1], handle / 3, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ensureCrop()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        RectF img = imageRect();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                float[] corners = corners();
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[2 * i]) <= handle && Math.abs(y - corners[2 * i + 1]) <= handle) {
                        mode = i;
                        break;
                    }
                }
                if (mode == NONE && cropRect.contains(x, y)) {
                    mode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float min = 2 * handle;
                if (mode == MOVE) {
                    float dx = clamp(x - lastX, img.left - cropRect.left, img.right - cropRect.right);
                    float dy = clamp(y - lastY, img.top - cropRect.top, img.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                } else if (mode != NONE) {
                    // The dragged corner follows the finger; the opposite corner stays put.
                    if (mode == 0 || mode == 3) {
                        cropRect.left = clamp(x, img.left, cropRect.right - min);
                    } else {
                        cropRect.right = clamp(x, cropRect.left + min, img.right);
                    }
                    if (mode == 0 || mode == 1) {
                        cropRect.top = clamp(y, img.top, cropRect.bottom - min);
                    } else {
                        cropRect.bottom = clamp(y, cropRect.top + min, img.bottom);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Sets the starting rectangle once the image and the view size are known; false while either is
     * missing.
     */
    private boolean ensureCrop() {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (cropRect == null) {
            RectF img = imageRect();
            cropRect = new RectF(img);
            if (!"1".equals(CropImageActivity.mSwitch)
                    && CropImageActivity.b > CropImageActivity.a && CropImageActivity.d > CropImageActivity.c) {
                RectF found = new RectF(CropImageActivity.a, CropImageActivity.c, CropImageActivity.b, CropImageActivity.d);
                if (found.intersect(img)) {
                    cropRect = found;
                }
            }
        }
        return true;
    }

    /**
     * Where the image is drawn: scaled to fit the view and centred, as FIT_CENTER does.
     */
    private RectF imageRect() {
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private float[] corners() {
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(v, hi));
    }
}
