/*
 * A four-column grid of icons. init stores the icon ids and fixes the grid's height. setAdapter()
 * then binds an IconGridViewAdapter over those icons and forwards each tap's position to the
 * registered callback. The call order matters: init has to run first, or the adapter is built with
 * null icons.
 */
package cn.pelderel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pelderel.app.adapter.IconGridViewAdapter;

/**
 * 图标选择网格：init 传入图标和高度，setAdapter 后点击某个图标回调其序号
 */
public class IconGridView extends GridView {
	// 两行/三行图标的高度（每个图标 90 像素，上下边距各 20）
	public static final int VIEWPAGE_HEIGHT_2 = 260;
	public static final int VIEWPAGE_HEIGHT_3 = 390;

	private int[] icons;
	private OnIconGridViewItemClick onIconGridViewItemClick;

	public interface OnIconGridViewItemClick {
		void onItemClick(int absoluteIndex);
	}

	public IconGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four columns are fixed here, so each row holds four icons. Ten icons, for example, fill
		// three rows.
		setNumColumns(4);
	}

	/**
	 * The view must already have layout parameters, usually from XML inflation, because
	 * getLayoutParams is changed in place.
	 */
	public void init(int[] icons, int height) {
		this.icons = icons;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setOnIconGridViewItemClick(OnIconGridViewItemClick onIconGridViewItemClick) {
		this.onIconGridViewItemClick = onIconGridViewItemClick;
	}

	/**
	 * This no-argument overload builds the adapter from the icons given to init, alongside
	 * GridView's own setAdapter.
	 */
	public void setAdapter() {
		setAdapter(new IconGridViewAdapter(getContext(), icons));
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position in the grid is passed as the absolute index. A tap with no callback
				// set is ignored.
				if (onIconGridViewItemClick != null)
					onIconGridViewItemClick.onItemClick(position);
			}
		});
	}
}
