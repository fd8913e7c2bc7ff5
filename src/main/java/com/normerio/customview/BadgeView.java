/*
 * Built once per target: the constructor rewires the view tree at once, so the target must already
 * have a parent. Afterwards show, hide and setBadgePosition change only the badge's own visibility
 * or gravity, never the frame or the target.
 */
package com.normerio.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.normerio.util.Util;

/**
 * A red dot, with or without text, drawn over one corner of its target. The target is moved into
 * a FrameLayout that takes its place, and the badge sits on top of it there. Hidden until show().
 */
public class BadgeView extends TextView {
	/**
	 * Positions run from 1 to 4: values above 2 are bottom and even values are right, which is the
	 * numbering setBadgePosition depends on.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	public BadgeView(Context context, View target) {
		super(context);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.RED);
		setBackgroundDrawable(dot);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// An 8 dp minimum each way keeps an empty badge visible as a dot; text widens it beyond
		// that.
		setMinWidth(Util.dp2px(context, 8));
		setMinHeight(Util.dp2px(context, 8));
		setVisibility(View.GONE);
		// A target with no parent throws NullPointerException on the next line, before anything
		// has changed.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout frame = new FrameLayout(context);
		// The target must leave its parent before joining the frame, because a view can have only
		// one parent.
		parent.removeView(target);
		// The frame takes the target's old index and layout params, so the parent lays it out
		// exactly where the target was.
		parent.addView(frame, index, target.getLayoutParams());
		// Inside the frame the target fills it; the badge, added last, draws above it.
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Example: POSITION_BOTTOM_LEFT is 3, which is above 2, so BOTTOM, and odd, so LEFT.
		// Values outside 1..4 follow the same two tests.
		lp.gravity = (position > POSITION_TOP_RIGHT ? Gravity.BOTTOM : Gravity.TOP)
				| (position % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
