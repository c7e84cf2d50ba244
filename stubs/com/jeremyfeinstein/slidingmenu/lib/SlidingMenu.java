/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry
 * serves. Not the real library: a small working replacement with only the members this app calls.
 * The menu (behind view) lies under the content (above view); showMenu() slides the content aside
 * so the menu shows, showContent() slides it back. Only the LEFT mode is drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Menu and content sit as stacked children of one FrameLayout and move only by the 250 ms
 * translation animations that showMenu and showContent start, so unlike the real library the
 * content can never be dragged open.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View fade;
	private final View shadow;
	private int behindOffset;
	private float fadeDegree;
	private boolean fadeEnabled;
	private float behindScrollScale;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		shadow = new View(context);
		shadow.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams((int) (8 * getResources().getDisplayMetrics().density),
				LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above.addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fade.setVisibility(View.GONE);
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The mode is ignored in this stub, unlike the real library, which can also place the menu on
	 * the right or on both sides.
	 */
	public void setMode(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	/** 触摸滑动未实现：菜单只由 showMenu/showContent 打开与关闭 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			above.animate().cancel();
			above.setTranslationX(w - behindOffset);
			shadow.setTranslationX(w - behindOffset - shadow.getLayoutParams().width);
		}
	}

	private void slide(boolean open) {
		menuShowing = open;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int distance = width - behindOffset;
		behind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		shadow.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		shadow.setTranslationX(distance - shadow.getLayoutParams().width);
		fade.setVisibility(open && fadeEnabled ? View.VISIBLE : View.GONE);
		fade.setAlpha(fadeDegree * 0.5f);
		above.animate().translationX(open ? distance : 0).setDuration(250).start();
		behind.animate().translationX(open ? 0 : -distance * behindScrollScale)
				.setDuration(250).start();
	}
}
