/*
 * Shows a device's name, a seven-point line chart on a fixed 0–24 by −60..60 grid, and a favorite
 * heart whose state lives on the server. onCreate reloads the Device from the local database by
 * the id passed in the intent, then initView starts a background favorite-status check and builds
 * the chart. Tapping the heart flips favTag first, shows a loading dialog and runs the add or
 * cancel runnable on a new thread. Every runnable reports one COLLECT_ code to handler, which on
 * the main thread dismisses the dialog and sets the heart and favTag. A hint overlay stays until
 * tapped, and that dismissal is saved in shared preferences.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class EnvironmentWeatherActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout chartLayout;
	/**
	 * These are Message.what codes sent by the three runnables and switched on in handler, so they
	 * must stay distinct.
	 */
	public static final int COLLECT_STAR_EMPTY = 0;
	public static final int COLLECT_STAR_FULL = 1;
	public static final int COLLECT_SUCCESS = 2;
	public static final int COLLECT_FAILURE = 3;
	public static final int COLLECT_CANCLE_SUCCESS = 4;
	public static final int COLLECT_CANCLE_FAILURE = 5;
	private AppContext appContext;
	private GraphicalView mChartView;
	private AlertDialog dlg = null;
	private TextView tvEnviromentName;
	private ImageView ivLove;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	private Device device;
	private String hostid;
	private DaoSession daoSession;
	private String userUuid;
	private SharedPreferences shared;
	private ImageButton btnEdit;
	/**
	 * Mirrors the favorite state: onClick flips it before any reply, favRunnable sends its current
	 * value, and handler sets it again from each server result.
	 */
	private boolean favTag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviroment_chart);
		appContext = (AppContext) getApplication();
		shared = AppConfig.getSharedPreferences(this);
		// The extra only supplies an id; the next line replaces it with the stored row, so every
		// later field comes from the database. getExtras() must not be null.
		device = (Device) getIntent().getExtras().get("device");
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());
		// Both properties are passed to every ApiClient call made by the runnables below.
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}

	private void initView() {
		dlg = new AlertDialog.Builder(this).create();
		// The reply is posted to the main thread, so handler sees it only after initView has
		// returned and ivLove is assigned.
		new Thread(favoriteRunnable).start();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name))
				.setText(R.string.function_electric_control);
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		ivLove = (ImageView) findViewById(R.id.iv_love);
		ivLove.setOnClickListener(this);
		tvEnviromentName = (TextView) findViewById(R.id.tv_enviroment_name);
		tvEnviromentName.setText(device.getName());
		// Defaults to true so the hint shows until onClick stores false.
		boolean b = shared.getBoolean("show_love_prompt", true);
		if (b) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			Animation animHand = AnimationUtils.loadAnimation(this,
					R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		// There is one untitled series; titles.length decides how many x arrays are built and how
		// many series buidLineDateSet creates, so yValues must hold the same count, here 1.
		String[] titles = new String[] { "" };
		List<double[]> xValues = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			// X values step by 4 hours to match the 0–24 axis set in getmRenderer.
			xValues.add(new double[] { 0, 4, 8, 12, 16, 20, 24 });
		}
		List<double[]> yValues = new ArrayList<double[]>();
		yValues.add(new double[] { 6, 12, 14, 18, 12, 15, 33 });
		chartLayout = (LinearLayout) findViewById(R.id.chart);
		mChartView = ChartFactory.getLineChartView(this, buidLineDateSet(
				titles, xValues, yValues, 0), getmRenderer());
		chartLayout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_love:
			// true now means "add" and false means "cancel", chosen before the request is sent.
			favTag = favTag ? false : true;
			UIHelper.showLoadingDialog(dlg, this,
					favTag ? R.string.msg_add_favorite
							: R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancleFavRunnable).start();
			}
			break;
		case R.id.iv_prompt_hand:
		case R.id.iv_prompt_love:
			// Only reachable when the prompt was shown, because these listeners are registered
			// only in that branch of initView.
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// commit() writes synchronously; the stored false keeps the hint hidden on later
			// launches.
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the chart style: fixed, non-pannable, non-zoomable axes and one series renderer,
	 * which styles the dataset's series at the same index, here the only one.
	 */
	private XYMultipleSeriesRenderer getmRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer seriesRenderer = renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setFillPoints(true);
		}
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		// With setPanLimits below, this fixes the view to x 0–24 and y −60..60; the largest sample
		// value, 33, fits inside.
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(24);
		renderer.setYAxisMin(-60);
		renderer.setYAxisMax(60);
		renderer.setAxesColor(getResources().getColor(R.color.line_color));
		renderer.setLabelsColor(getResources().getColor(R.color.line_color));
		renderer.setXLabelsColor(getResources().getColor(R.color.line_color));
		renderer.setYLabelsColor(0,
				getResources().getColor(R.color.line_color));
		renderer.setShowLegend(false);

		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(getResources().getColor(R.color.line_color));
		seriesRenderer.setLineWidth(4.0f);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.setFillPoints(true);
		renderer.addSeriesRenderer(seriesRenderer);
		renderer.setPointSize(10f);
		renderer.setMargins(new int[] { 60, 60, 60, 60 });
		// Alpha 0 makes the margin area transparent, like the background set above.
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setXLabels(12);
		renderer.setYLabels(12);
		renderer.setShowGrid(false);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setAxisTitleTextSize(30f);
		renderer.setLabelsTextSize(35f);
		renderer.setPanLimits(new double[] { 0, 24, -60, 60 });
		return renderer;
	}

	/**
	 * Pairs xValues.get(i) with yValues.get(i) point by point, looping over the x array's length,
	 * so each y array must be at least that long. For the data in initView the first point is (0,
	 * 6) and the last (24, 33). scale is the series' y-axis scale index, 0 here.
	 */
	private XYMultipleSeriesDataset buidLineDateSet(String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Runs off the main thread; an AppException, a null result or a false status all count as not
	 * favorite.
	 */
	private Runnable favoriteRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.isDeviceFavorite(appContext, userUuid,
						device.getId(), hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_STAR_FULL);
			} else {
				handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
			}
		}

	};
	/**
	 * A failed add is reported as COLLECT_FAILURE, which handler turns back into not favorite.
	 */
	private Runnable favRunnable = new Runnable() {

		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.setDeviceFavorite(userUuid, device,
						favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_FAILURE);
			}
		}

	};
	/**
	 * A failed cancel is reported as COLLECT_CANCLE_FAILURE, which handler turns back into
	 * favorite.
	 */
	private Runnable cancleFavRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid, device,
						hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
			}
		}
	};
	/**
	 * Built with the activity object on the main thread, so it uses the main looper; all view
	 * changes from the runnables go through here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Called for every code, including the initial status check, which never showed the
			// dialog.
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECT_STAR_FULL:
				ivLove.setSelected(true);
				favTag = true;
				break;
			case COLLECT_STAR_EMPTY:
				ivLove.setSelected(false);
				favTag = false;
				break;
			// Add success and failure both set favTag explicitly, so a failed add undoes the flip
			// made in onClick.
			case COLLECT_SUCCESS:
				favTag = true;
				ivLove.setSelected(true);
				UIHelper.ToastMessage(
						EnvironmentWeatherActivity.this,
						getResources().getText(
								R.string.msg_add_favorite_success).toString());
				break;
			case COLLECT_FAILURE:
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(
						EnvironmentWeatherActivity.this,
						getResources()
								.getText(R.string.msg_add_favorite_failure)
								.toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(
						EnvironmentWeatherActivity.this,
						getResources().getText(
								R.string.msg_cancel_favorite_success)
								.toString());
				break;
			case COLLECT_CANCLE_FAILURE:
				// Restores true so the next tap flips it to false and tries the cancel again; the
				// heart's selected state is left as it was.
				favTag = true;
				UIHelper.ToastMessage(
						EnvironmentWeatherActivity.this,
						getResources().getText(
								R.string.msg_cancel_favorite_failure)
								.toString());
				break;
			}
		}
	};
}
