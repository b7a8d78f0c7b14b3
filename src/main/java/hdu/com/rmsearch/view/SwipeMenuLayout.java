/*
 * Swipe row that lays out its first child as the content and the other children as menu buttons
 * just beyond one edge, outside the visible area. It measures the row as wide as the content and
 * reveals the buttons by scrolling the view horizontally. A touch that moves farther than the
 * touch slop drags the scroll, clamped to the menu width. On release the row snaps open or shut
 * with a Scroller, driven frame by frame from computeScroll. Tapping the content while the menu is
 * open closes the menu.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单行：第一个子控件是内容，其余子控件是菜单按钮；横向滑动露出菜单，松手后按滑过的距离打开或收回
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Minimum finger travel, in pixels, before a move counts as a horizontal drag.
     */
    private final int touchSlop;
    private final Scroller scroller;
    private boolean ios = true;       // 菜单打开时点内容只收回菜单
    private boolean leftSwipe = true; // 向左滑，菜单在右边
    /**
     * Sum of the visible buttons' widths and the largest scroll distance, recomputed on every
     * measure.
     */
    private int menuWidth;
    /**
     * downX is where the touch started and feeds the slop check; lastX is the previous move
     * position and gives each scroll step.
     */
    private float downX, lastX;
    /**
     * closeOnUp is set on touch down when the menu is open and the touch is on the content; the
     * menu then closes on release.
     */
    private boolean dragging, closeOnUp;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * Returns this so setters can be chained.
     */
    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        // 条目被复用时从收起状态开始
        scroller.forceFinished(true);
        // Resets the scroll, since an open offset on one side means nothing on the other.
        scrollTo(0, 0);
        requestLayout();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child is measured against the row's own specs, so the content sets the row's
            // width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
            // With a 1080-wide content and buttons 200 and 150 wide, menuWidth is 350, and the
            // scroll range is 0 to 350 for left swipe.
            if (i > 0) menuWidth += child.getMeasuredWidth();
        }
        // Only the content's width counts, so the buttons stay beyond the measured bounds until
        // the view is scrolled.
        int width = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // 菜单按钮与行同高
        int exactHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Keeps each button's width and forces the row's final height, so buttons match the
            // content's height.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) return;
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // For left swipe the buttons start at the content's right edge and go right, so a positive
        // scrollX reveals them. For right swipe they stack leftwards from 0 into negative x, which
        // a negative scrollX reveals.
        int x = leftSwipe ? content.getMeasuredWidth() : 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (leftSwipe) {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            } else {
                child.layout(x - child.getMeasuredWidth(), 0, x, child.getMeasuredHeight());
                x -= child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                // Stops a running open or close animation so the new touch starts from where the
                // row is now.
                scroller.forceFinished(true);
                // 菜单打开时点在内容上：收回菜单（ios 模式下这次点击不再交给内容）
                closeOnUp = getScrollX() != 0 && isOnContent(ev.getX());
                // Intercepting the down event in ios mode sends the rest of the touch to
                // onTouchEvent, so the content never sees the tap and release closes the menu.
                return closeOnUp && ios;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps a scrolling parent such as a list from taking the gesture once the row
                    // is dragged sideways.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Covers the case where the content handled the tap itself (ios off): the menu
                // still closes on release.
                if (closeOnUp) smoothTo(0);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Returning true here keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left makes lastX minus x positive and opens a left-swipe
                    // menu: scrollX 100, lastX 500 and x 460 give 140, clamped to 0..menuWidth, or
                    // to -menuWidth..0 for right swipe.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(leftSwipe ? Math.max(0, Math.min(x, menuWidth)) : Math.min(0, Math.max(x, -menuWidth)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // More than half the menu opens it: with menuWidth 350 the integer half is
                    // 175, so scrollX 176 snaps open and 175 snaps shut.
                    boolean open = Math.abs(getScrollX()) > menuWidth / 2;
                    smoothTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0);
                } else if (closeOnUp) {
                    smoothTo(0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnContent(float x) {
        // Adds the scroll to move from view to content coordinates: with scrollX 350 and content
        // 1080 wide, x 700 gives 1050, on the content, and x 800 gives 1150, on a button.
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX < getChildAt(0).getMeasuredWidth();
    }

    private void smoothTo(int x) {
        // Animates from the current scroll to x over 250 ms; invalidate triggers computeScroll,
        // which applies each step.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing until the Scroller reports the animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
