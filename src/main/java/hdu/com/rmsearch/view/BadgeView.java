/*
 * TextView badge that places itself over a corner of another view. setTargetView detaches the
 * badge, then either adds it to the target's FrameLayout parent or swaps the target for a new
 * FrameLayout holding both the target and the badge. The gravity and margin setters cast to the
 * FrameLayout.LayoutParams set in the constructor, so those params must stay in place.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标控件的一角显示数字或红点
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // Top-right by default; addView(this) keeps these params, so the gravity holds inside the
        // FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
    }

    /**
     * 把角标放到目标控件上：目标的父布局是 FrameLayout 时直接加入，否则用一个 FrameLayout 把目标包起来
     */
    public void setTargetView(View target) {
        // Detaching first lets one badge move between targets; with a null target the badge just
        // ends up removed.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // When the target has no ViewGroup parent, neither branch runs and the badge stays
        // detached.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // Index and params are captured before removal so the new container takes the target's
            // exact slot and size in the original parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            // The target fills the container, so the badge's gravity and margins are measured
            // against the target's bounds.
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    public void setBadgeGravity(int gravity) {
        // Throws ClassCastException if the params are no longer FrameLayout ones, e.g. after a
        // caller replaced them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 外边距，单位 dp
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip(left), dip(top), dip(right), dip(bottom));
        setLayoutParams(params);
    }

    /**
     * 圆角背景，圆角半径单位 dp
     */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip(dipRadius));
        bg.setColor(badgeColor);
        setBackground(bg);
    }

    private int dip(float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
