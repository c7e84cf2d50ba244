/*
 * Stores the user's theme choice in shared preferences and applies the matching background to
 * windows and layouts. The icon, iconLarge, iconName and theme arrays are parallel, so position i
 * in each belongs to one built-in theme, and getThemeDataList zips them into ThemeLibrary items. A
 * stored index of -1 selects a bitmap saved under custom_image_name in place of a built-in
 * background. setTheme writes both the style id and the index, and getCurrentTheme and
 * setFrameLayoutBg read them back.
 */
package cn.pelderel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.ThemeLibrary;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

	public static final String custom_image_name = "custom_bg.png";
	private Context mContext;
	private SharedPreferences shared;
	/**
	 * Refreshed only by getCurrentTheme and setFrameLayoutBg, so getCurrentThemeIndex returns 0
	 * until one of them has run.
	 */
	private int pelderelThemeIndex;

	private int[] icon = { R.drawable.theme_small_default,
			R.drawable.theme_small_stilllife, R.drawable.theme_small_wheat,
			R.drawable.theme_small_sand, R.drawable.theme_small_blurry,
			R.drawable.theme_small_night };
	private int[] iconLarge = { R.drawable.theme_bg_default,
			R.drawable.theme_bg_stilllife, R.drawable.theme_bg_wheat,
			R.drawable.theme_bg_sand, R.drawable.theme_bg_blurry,
			R.drawable.theme_bg_night };

	private int[] iconName = { R.string.theme_default,
			R.string.theme_stilllife, R.string.theme_wheat,
			R.string.theme_sand, R.string.theme_blurry, R.string.theme_night };

	private int[] theme = { R.style.theme_default, R.style.theme_stilllife,
			R.style.theme_wheat, R.style.theme_sand, R.style.theme_blurry,
			R.style.theme_night };

	public ThemeManager(Context context) {
		mContext = context;
		shared = AppConfig.getSharedPreferences(context);
	}

	public int getCurrentTheme(Window window) {
		// With nothing stored yet, the style defaults to theme_default and the index to 0, the
		// first built-in theme.
		int pelderelTheme = shared.getInt("pelderel_theme", R.style.theme_default);
		pelderelThemeIndex = shared.getInt("pelderel_theme_index", 0);
		// -1 means the custom image; any other value indexes iconLarge and must lie between 0 and
		// 5.
		if (pelderelThemeIndex != -1) {
			window.setBackgroundDrawableResource(iconLarge[pelderelThemeIndex]);
		} else {
			Bitmap savedBitmap = ImageUtils.getBitmap(mContext,
					custom_image_name);
			Drawable drawable = new BitmapDrawable(mContext.getResources(),
					savedBitmap);
			window.setBackgroundDrawable(drawable);
		}
		return pelderelTheme;
	}

	public void setFrameLayoutBg(RelativeLayout frameLayout) {
		pelderelThemeIndex = shared.getInt("pelderel_theme_index", 0);
		if (pelderelThemeIndex != -1) {
			frameLayout.setBackgroundResource(0);
			frameLayout.setBackgroundResource(iconLarge[pelderelThemeIndex]);

		} else {
			Bitmap savedBitmap = ImageUtils.getBitmap(mContext,
					custom_image_name);
			BitmapDrawable drawable = new BitmapDrawable(
					mContext.getResources(), savedBitmap);
			frameLayout.setBackgroundDrawable(null);
			frameLayout.setBackgroundDrawable(drawable);

		}
	}

	public int getCurrentThemeIndex() {
		return pelderelThemeIndex;
	}

	/**
	 * index must be a built-in position from 0 to 5, since it indexes iconLarge directly with no
	 * -1 branch.
	 */
	public void setTheme(int theme, int index, Window window) {
		shared.edit().putInt("pelderel_theme", theme).commit();
		shared.edit().putInt("pelderel_theme_index", index).commit();
		window.setBackgroundDrawableResource(iconLarge[index]);
	}

	public List<ThemeLibrary> getThemeDataList() {
		List<ThemeLibrary> listThemeLibraries = new ArrayList<ThemeLibrary>();
		for (int i = 0; i < icon.length; i++) {
			// getText resolves the name resource against the current locale before it is turned
			// into a String.
			listThemeLibraries.add(new ThemeLibrary(icon[i], mContext.getText(
					iconName[i]).toString(), theme[i]));
		}
		return listThemeLibraries;
	}

	/**
	 * Restarts the activity with its own intent and suppresses the transition animation on both
	 * the finish and the start, so a theme change reappears in place.
	 */
	public static void reloadActivity(Activity activity) {
		Intent intent = activity.getIntent();
		activity.overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();
		activity.overridePendingTransition(0, 0);
		activity.startActivity(intent);
	}

}
