/*
 * Shows a grid of built-in themes and lets the user either pick one or crop a gallery or camera
 * photo to use as the window background. Picking a theme applies it through ThemeManager, then
 * re-inflates the layout and rebuilds the views. Photo cropping is driven by
 * BasePhotoCropActivity, which reads the crop settings from getCropParams and reports back through
 * onPhotoCropped, onCropCancel and onCropFailed. A cropped image is stored as custom_bg.png, and
 * the theme index -1 is written to the default preferences.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.ThemeLibraryAdapter;
import cn.pelderel.app.bean.ThemeLibrary;
import cn.pelderel.app.common.ImageUtils;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.widget.photocrop.BasePhotoCropActivity;
import cn.pelderel.app.widget.photocrop.CropHelper;
import cn.pelderel.app.widget.photocrop.CropParams;

import java.io.IOException;
import java.util.List;

public class ThemeLibraryActivity extends BasePhotoCropActivity implements View.OnClickListener {

	private static final String TAG = "ThemeLibraryActivity";
	
	private List<ThemeLibrary> listThemeLibaraies = null;
	private GridView gridItemView;
	private ThemeLibraryAdapter adapter;

	private ImageButton btnAdd;

	private ThemeManager themeManager;

	/**
	 * Crop settings returned by getCropParams; the sizes are filled in onCreate and the uri is
	 * both the camera target and the cropped-image source.
	 */
	private CropParams mCropParams = new CropParams();
	
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeManager = new ThemeManager(this);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Applied before setContentView, so the inflated views take the stored theme.
		setTheme(themeManager.getCurrentTheme(getWindow()));
		setContentView(R.layout.activity_theme_library);
		listThemeLibaraies = themeManager.getThemeDataList();
		// Registered with AppManager here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);
		
		initView();
		
		// 裁剪比例与输出尺寸：屏幕宽度，屏幕高度减去标题栏高度
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric);    
		int width = metric.widthPixels;  
		int height = metric.heightPixels;
		// 48 pixels are subtracted for the title bar; on a 1080x1920 screen both the aspect and
		// the output become 1080x1872.
		int caluateHeight = height  - 48;
		
		mCropParams.aspectX = width;
		mCropParams.aspectY = caluateHeight;
		mCropParams.outputX = width;
		mCropParams.outputY = caluateHeight;
    }

	private void initView() {
        ((TextView) findViewById(R.id.activity_name))
				.setText(R.string.tool_box_theme_setting);

		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

		btnAdd = (ImageButton) findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);

		gridItemView = (GridView) findViewById(R.id.theme_gridview);
		// A transparent selector hides the grid's default press highlight.
		gridItemView.setSelector(new ColorDrawable(0));
		adapter = new ThemeLibraryAdapter(this, listThemeLibaraies,
				R.layout.theme_gridview_item);
		gridItemView.setAdapter(adapter);

		gridItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ThemeLibrary themeLibrary = listThemeLibaraies.get(position);

				// The new theme only reaches views inflated afterwards, so the layout is set again
				// and initView re-finds views and builds a fresh adapter and listeners.
				setTheme(themeLibrary.getStyle());

				themeManager.setTheme(themeLibrary.getStyle(), position, getWindow());

				setContentView(R.layout.activity_theme_library);

				initView();

				adapter.notifyDataSetChanged();

				UIHelper.ToastMessage(ThemeLibraryActivity.this,
						R.string.theme_change_success);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			operateDialog();
			break;
		}
	}
	
	/**
	 *操作选择框
	 */
	private void operateDialog(){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.imagecrop_dialog);
		TextView tvPhoto = (TextView)window.findViewById(R.id.tv_operate_photo);
		TextView tvCamera = (TextView)window.findViewById(R.id.tv_operate_camera);
		
		tvPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both requests return to onActivityResult, which this class doesn't override, so
				// the base class handles the crop and camera results.
				startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), CropHelper.REQUEST_CROP);
				alertDialog.dismiss();
			}
		});
		
		tvCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				alertDialog.dismiss();
			}
		});
		
	}
	
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	
	@Override
	public void onPhotoCropped(Uri uri) {
		try {
			// Decodes from mCropParams.uri rather than the uri argument and saves at quality 80;
			// an IOException is only printed, and the file is read afterwards regardless.
			Bitmap bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
			ImageUtils.saveImage(this, "custom_bg.png", bitmap, 80);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap pictrue = ImageUtils.getBitmap(this, "custom_bg.png");

		Drawable d = new BitmapDrawable(getResources(), pictrue);

		// The background applies to this activity's window only.
		getWindow().setBackgroundDrawable(d);
		
		// Index -1 marks the custom background; commit writes synchronously before the grid is
		// redrawn.
		sharedPreferences.edit().putInt("pelderel_theme_index", -1).commit();

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCropCancel() {
	}
	
	@Override
	public void onCropFailed(String message) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Its public signature with a View parameter matches what an android:onClick layout attribute
	 * calls.
	 */
	public void btnReturn(View view) {
		this.finish();
	}

}
