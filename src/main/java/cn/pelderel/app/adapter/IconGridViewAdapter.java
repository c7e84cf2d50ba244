/*
 * Shows a fixed array of drawable ids as grid cells built in code and marks the last touched icon
 * as selected. Each GridViewHolder builds a vertical, centered LinearLayout holding one ImageView;
 * getView reuses it through the view tag. The selection lives in a static field, so every instance
 * of this adapter shares it and only one icon among them is selected at a time.
 */
package cn.pelderel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconGridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Drawable resource ids; getItem and getItemId both return the id itself, not the position.
	 */
	private int[] icons;
	/**
	 * Being static, it outlives any one adapter and holds the last touched ImageView from any
	 * instance.
	 */
	private static ImageView lastSelectedImageView;
	private Handler handler;

	public IconGridViewAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;
		this.handler = handler;
	}

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return icons[position];
	}

	public long getItemId(int position) {
		return icons[position];
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder gridViewHolder;
		if (convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = gridViewHolder.layoutView;
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}
		final ImageView imageView = gridViewHolder.ivIcon;
		imageView.setImageResource(icons[position]);
		// Every touch event on the cell, starting with the first down, moves the selection to this
		// icon; returning false lets the view and grid go on handling the touch as usual.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (lastSelectedImageView != null) {
					lastSelectedImageView.setSelected(false);
				}
				lastSelectedImageView = imageView;
				imageView.setSelected(true);
				return false;
			}
		});
		return convertView;
	}

	/**
	 * An inner class, not static, because it needs the adapter's context to build its views.
	 */
	public class GridViewHolder {
		public LinearLayout layoutView;
		public ImageView ivIcon;

		public GridViewHolder() {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			layoutView = new LinearLayout(context);                  //图片的背景
			ivIcon = new ImageView(context);                         //每个图片
			layoutView.setLayoutParams(layoutParams);
			layoutView.setOrientation(LinearLayout.VERTICAL);
			layoutView.setGravity(Gravity.CENTER);
			// LayoutParams take raw pixels, so the 90 by 90 icon and its 20 pixel margins change
			// physical size with screen density.
			LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(90, 90);
			linearParam.setMargins(0, 20, 0, 20);
			layoutView.addView(ivIcon, linearParam);
		}
	}
}
