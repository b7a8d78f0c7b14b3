/*
 * Holds a color as hue, saturation and value and shows it as two areas: a square with saturation
 * across and value down, drawn for the current hue, and a vertical hue strip to its right.
 * onMeasure picks the height and onSizeChanged lays out both rects and builds the hue gradient.
 * onDraw reads hue, sat and val, while touches and setColor write them, then redraw and notify the
 * listener.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色板：左边是饱和度/亮度方块，右边是色相条；拖动选色，颜色变化时回调 OnColorChangedListener
 */
public class ColorPickerView2 extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final float offset = 10 * density;     // 四周留给指示圈的边距
    private final float hueWidth = 30 * density;
    private final float spacing = 10 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private Shader hueShader;
    /**
     * Starts at white (saturation 0, value 1), so getColor returns white until something changes
     * it.
     */
    private float hue = 0f, sat = 0f, val = 1f;
    /**
     * Chosen at ACTION_DOWN and kept for the whole drag, so a finger crossing the gap keeps
     * editing the same control.
     */
    private boolean touchHue;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView2(Context context) {
        this(context, null);
    }

    public ColorPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointer.setStyle(Paint.Style.STROKE);
        pointer.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 画面四周的边距（像素），对话框用它对齐预览色块
     */
    public float getDrawingOffset() {
        return offset;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, sat, val});
    }

    /**
     * callback 为 true 时通知监听
     */
    public void setColor(int color, boolean callback) {
        // colorToHSV ignores alpha and getColor rebuilds an opaque color, so a translucent input
        // comes back fully opaque.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 高度不定时让饱和度/亮度区域为正方形
        int height = resolveSize((int) (width - hueWidth - spacing), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // offset is kept on every side so the pointer ring fits at the edges; the square stops
        // spacing short of the hue strip.
        svRect.set(offset, offset, w - offset - hueWidth - spacing, h - offset);
        hueRect.set(w - offset - hueWidth, offset, w - offset, h - offset);
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            // Seven stops at hues 0, 60 ... 300 and 360 % 360 = 0, so the strip starts and ends on
            // the same hue; with null positions the stops are spaced evenly.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        // Built here instead of in onDraw because it depends only on the strip's bounds.
        hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is drawn in two passes: white to the full-strength hue across, then
        // transparent to black downward on top, so the bottom row is black at any saturation.
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(hueShader);
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // Dark ring on the bright upper half and light ring on the dark lower half, so the pointer
        // stays visible.
        pointer.setColor(val > 0.5f ? Color.BLACK : Color.WHITE);
        // The inverse of the touch mapping: sat 0 is the left edge and val 1 is the top edge.
        float px = svRect.left + sat * svRect.width();
        float py = svRect.top + (1f - val) * svRect.height();
        // A radius of offset - 2 dp keeps the ring within the margin when it sits on an edge of
        // the square.
        canvas.drawCircle(px, py, offset - 2 * density, pointer);
        pointer.setColor(Color.BLACK);
        // Hue 0 is at the top and 360 at the bottom, matching the gradient; the marker is an
        // outlined bar 6 dp tall, slightly wider than the strip.
        float hy = hueRect.top + hue / 360f * hueRect.height();
        canvas.drawRect(hueRect.left - 2 * density, hy - 3 * density, hueRect.right + 2 * density, hy + 3 * density, pointer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The split is the middle of the gap between the square and the strip, e.g. at density
            // 3 any x more than 15 px right of the square goes to the hue strip.
            touchHue = x > svRect.right + spacing / 2;
        }
        if (touchHue) {
            hue = clamp((y - hueRect.top) / hueRect.height()) * 360f;
            // HSV hue is taken in [0, 360), so a touch at or below the strip's bottom, which maps
            // to 360, is held just under it.
            if (hue >= 360f) hue = 359.9f;
        } else {
            sat = clamp((x - svRect.left) / svRect.width());
            // Inverted so the top of the square is value 1; clamp pins drags outside the square to
            // its edges, e.g. 50 px above the top still gives val 1.
            val = 1f - clamp((y - svRect.top) / svRect.height());
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
