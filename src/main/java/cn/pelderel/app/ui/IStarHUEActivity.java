/*
 * Lets the user control one color light. A four-tab bar (single color, change, blink, music) moves
 * a triangle indicator and shows one panel at a time. A color picker and an opacity seek bar build
 * an ARGB color through parseColor, preview it on the selected circle through changeColor, and
 * send it to the device through setLightColor once a drag ends. A favorite star is read and
 * toggled on worker threads, each of which reports one message code to a main-thread Handler that
 * updates the star and favTag. onCreate must run initImageView before the tab listener reads
 * offset and bmpW, and must load device before initView reads its name.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.ColorPickView;
import cn.pelderel.app.widget.DrawCircleView;

/**
 * 彩灯控制
 */
public class IStarHUEActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llHueOpereate, llHueChangeColor, llHueBlink, llHueMusic;
	private RadioGroup rgHueOperate;
	private ImageButton btnEdit;
	private TextView tvLightName;
	private ImageView ivTriangle, ivLove, ivPromptLove, ivPromptHand;
	/**
	 * dcvChangeColor and dcvBlink point at the circle currently chosen inside the change and blink
	 * panels; a tab switch resets each to its first circle and a click on a circle replaces it.
	 */
	private DrawCircleView dcvSingleColor, dcvChangeColor1, dcvChangeColor2, dcvChangeColor3, dcvChangeColor4,
			dcvChangeColor5, dcvBlink1, dcvBlink2, dcvBlink3, dcvBlink4, dcvBlink5, dcvChangeColor, dcvBlink;
	private SeekBar sbAlpha;
	private int bmpW;// 三角符号宽度
	private DisplayMetrics dm;// 屏幕属性
	private AlertDialog dlg = null;
	private SharedPreferences shared;
	private ColorPickView colorPickView;
	/**
	 * Last color reported by the picker; 0 means nothing picked yet, and onProgressChanged skips
	 * the preview in that case.
	 */
	private int currentColor;
	/**
	 * Opacity as a percentage, 0 to 100, kept as 100 minus the seek bar progress; starts fully
	 * opaque.
	 */
	private int prog = 100;

	private int offset = 0;// 动画图片偏移量
	/**
	 * Values are 0 single color, 1 change, 2 blink, 3 music.
	 */
	private int currIndex = 0;// 当前页卡编号

	private AppContext appContext;
	private String userUuid, hostid;// 用户id-用户所属盒子id
	private Device device;
	private DaoSession daoSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_istar_hue);

		appContext = (AppContext) getApplication();
		shared = AppConfig.getSharedPreferences(this);

		initImageView();
		initHueOprate();

		// The intent extra supplies only the id used here; the device is then reloaded from the
		// local database so later code sees the stored record.
		device = (Device) getIntent().getExtras().get("device");
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}

	private void initImageView() {
		ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.scene_triangle).getWidth();
		// 获取分辨率
		dm = getResources().getDisplayMetrics();
		int screenW = dm.widthPixels;
		// Centers the triangle in the first quarter of the screen, e.g. width 720 and bmpW 60 give
		// (180 - 60) / 2 = 60.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivTriangle.setImageMatrix(matrix);
	}

	/**
	 * 彩灯操作视图初始化
	 */
	private void initHueOprate() {
		// 单色
		dcvSingleColor = (DrawCircleView) findViewById(R.id.dcv_single_color);
		// 变幻
		llHueChangeColor = (LinearLayout) findViewById(R.id.ll_hue_change_color);
		dcvChangeColor1 = (DrawCircleView) findViewById(R.id.dcv_change_color1);
		dcvChangeColor2 = (DrawCircleView) findViewById(R.id.dcv_change_color2);
		dcvChangeColor3 = (DrawCircleView) findViewById(R.id.dcv_change_color3);
		dcvChangeColor4 = (DrawCircleView) findViewById(R.id.dcv_change_color4);
		dcvChangeColor5 = (DrawCircleView) findViewById(R.id.dcv_change_color5);
		dcvChangeColor1.setOnClickListener(this);
		dcvChangeColor2.setOnClickListener(this);
		dcvChangeColor3.setOnClickListener(this);
		dcvChangeColor4.setOnClickListener(this);
		dcvChangeColor5.setOnClickListener(this);
		// 闪烁
		llHueBlink = (LinearLayout) findViewById(R.id.ll_hue_blink);
		dcvBlink1 = (DrawCircleView) findViewById(R.id.dcv_blink1);
		dcvBlink2 = (DrawCircleView) findViewById(R.id.dcv_blink2);
		dcvBlink3 = (DrawCircleView) findViewById(R.id.dcv_blink3);
		dcvBlink4 = (DrawCircleView) findViewById(R.id.dcv_blink4);
		dcvBlink5 = (DrawCircleView) findViewById(R.id.dcv_blink5);
		dcvBlink1.setOnClickListener(this);
		dcvBlink2.setOnClickListener(this);
		dcvBlink3.setOnClickListener(this);
		dcvBlink4.setOnClickListener(this);
		dcvBlink5.setOnClickListener(this);
		// 音乐
		llHueMusic = (LinearLayout) findViewById(R.id.ll_hue_music);

	}

	private void initView() {
		// One dialog is created and reused as the loading indicator; the handler dismisses it on
		// every message.
		dlg = new AlertDialog.Builder(this).create();
		// The favorite lookup can start before ivLove is assigned because its result arrives
		// through the main-thread handler, which runs only after onCreate returns.
		new Thread(favoriteRunnable).start();
		ivLove = (ImageView) findViewById(R.id.iv_love);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.function_light);
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		tvLightName = (TextView) findViewById(R.id.tv_light_name);
		tvLightName.setText(device.getName());
		rgHueOperate = (RadioGroup) findViewById(R.id.rg_hue_operate);
		llHueOpereate = (LinearLayout) findViewById(R.id.ll_hue_operate);
		sbAlpha = (SeekBar) findViewById(R.id.sb_alpha);

		ivLove.setOnClickListener(this);

		// The prompt shows until the user taps either prompt image, which stores false under this
		// key.
		boolean b = shared.getBoolean("show_love_prompt", true);
		if (b) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}

		colorPickView = (ColorPickView) findViewById(R.id.color_picker_view);
		colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {

			@Override
			public void onColorChange(int c) {
				currentColor = c;
				// The seek bar track is a gradient from the picked color to opaque white, hinting
				// that dragging fades toward white.
				int[] colors = new int[] { currentColor, 0xffffffff };
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
				gd.setCornerRadius(10f);
				gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				InsetDrawable d;
				// 根据分辨率设置seekbar样式
				if (dm.densityDpi == 320 && dm.widthPixels == 800) {
					d = new InsetDrawable(gd, 0, 19, 0, 19);
				} else if (dm.densityDpi < 320 && dm.widthPixels == 800) {
					d = new InsetDrawable(gd, 0, 12, 0, 12);
				} else {
					d = new InsetDrawable(gd, 0, 28, 0, 28);
				}
				sbAlpha.setProgressDrawable(d);
				int color = 0xffffffff;
				// At 5 percent opacity or less the preview shows plain white, and parseColor is
				// skipped, so strColor keeps its previous value.
				if (prog > 5) {
					color = parseColor(prog, currentColor);
				}
				changeColor(currIndex, color);
			}

			@Override
			public void onColorStopChange() {
				// Sends the hex string most recently written by parseColor once the finger leaves
				// the picker.
				setLightColor(strColor);
			}
		});

		sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The color goes to the light only when the drag ends, not on every progress step,
				// and only once a color has been picked.
				if (strColor != null)
					setLightColor(strColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar is inverted: progress 0 gives prog 100 (opaque), progress 30 gives prog
				// 70.
				prog = 100 - progress;
				if (currentColor != 0) {
					int color = 0xffffffff;
					if (prog > 5) {
						color = parseColor(prog, currentColor);
					}
					// Below 5 percent the string sent to the light becomes opaque white.
					if (prog < 5) {
						strColor = "FFFFFFFF";
					}
					changeColor(currIndex, color);
				}
			}
		});

		rgHueOperate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Animation animation = null;
				// One tab slot is offset * 2 + bmpW, about a quarter of the screen; with offset 60
				// and bmpW 60 the slots start at 180, 360 and 540.
				int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
				int two = one * 2;// 页卡1 -> 页卡3 偏移量
				int three = one * 3;// 页卡1 -> 页卡4 偏移量
				switch (checkedId) {
				case R.id.rb_hue_single_color:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, 0, 0, 0);
					}
					currIndex = 0;
					dcvSingleColor.setVisibility(View.VISIBLE);
					llHueChangeColor.setVisibility(View.GONE);
					llHueBlink.setVisibility(View.GONE);
					llHueMusic.setVisibility(View.GONE);

					break;
				case R.id.rb_hue_change_color:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, one, 0, 0);
					}
					currIndex = 1;
					dcvSingleColor.setVisibility(View.GONE);
					llHueChangeColor.setVisibility(View.VISIBLE);
					llHueBlink.setVisibility(View.GONE);
					llHueMusic.setVisibility(View.GONE);
					// Resetting to the first circle gives changeColor a target as soon as this tab
					// opens.
					dcvChangeColor = dcvChangeColor1;

					break;
				case R.id.rb_hue_blink:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(three, two, 0, 0);
					}
					currIndex = 2;
					dcvSingleColor.setVisibility(View.GONE);
					llHueChangeColor.setVisibility(View.GONE);
					llHueBlink.setVisibility(View.VISIBLE);
					llHueMusic.setVisibility(View.GONE);
					dcvBlink = dcvBlink1;
					break;
				case R.id.rb_hue_music:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, three, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, three, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, three, 0, 0);
					}
					currIndex = 3;
					dcvSingleColor.setVisibility(View.GONE);
					llHueChangeColor.setVisibility(View.GONE);
					llHueBlink.setVisibility(View.GONE);
					llHueMusic.setVisibility(View.VISIBLE);
					break;

				}

				// setFillAfter keeps the triangle at its destination after the 300 ms slide.
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivTriangle.startAnimation(animation);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_prompt_hand:
		case R.id.iv_prompt_love:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// commit writes the flag at once, so the prompt stays hidden on the next launch.
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		case R.id.iv_love:
			// favTag is flipped before the request; the handler then sets it from the result.
			favTag = !favTag;
			UIHelper.showLoadingDialog(dlg, this, favTag ? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag)
				new Thread(favRunnable).start();
			else
				new Thread(cancleFavRunnable).start();
			break;
		case R.id.dcv_change_color1:
		case R.id.dcv_change_color2:
		case R.id.dcv_change_color3:
		case R.id.dcv_change_color4:
		case R.id.dcv_change_color5:
			// findViewById with the clicked id returns the clicked circle itself, which then
			// receives the color previews.
			dcvChangeColor = (DrawCircleView) findViewById(v.getId());
			break;
		case R.id.dcv_blink1:
		case R.id.dcv_blink2:
		case R.id.dcv_blink3:
		case R.id.dcv_blink4:
		case R.id.dcv_blink5:
			dcvBlink = (DrawCircleView) findViewById(v.getId());
			break;
		default:
			break;
		}
	}

	/** 模拟透明度，颜色 */
	public int parseColor(int pro, int color) {
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
		int n = (int) (pro * 255 * .01);
		String c1 = hex[n / 16];
		String c2 = hex[n % 16];
		String alpha = c1 + c2;
		n = (0xff0000 & color) >> 16;
		c1 = hex[n / 16];
		c2 = hex[n % 16];
		String red = c1 + c2;
		n = (0xff00 & color) >> 8;
		c1 = hex[n / 16];
		c2 = hex[n % 16];
		String green = c1 + c2;
		n = 0xff & color;
		c1 = hex[n / 16];
		c2 = hex[n % 16];
		String blue = c1 + c2;
		color = Color.parseColor("#" + alpha + red + green + blue);
		strColor = alpha + red + green + blue;
		return color;

	}

	/** 按当前页卡改变圆的颜色 */
	public void changeColor(int currIndex, int color) {
		if (currIndex == 0) {
			dcvSingleColor.changeCircleColor(color);
		} else if (currIndex == 1) {
			dcvChangeColor.changeCircleColor(color);
		} else if (currIndex == 2) {
			dcvBlink.changeCircleColor(color);
		}
	}

	/**
	 * 设置灯的颜色
	 */
	private void setLightColor(String strColor) {
		// The callback checks the command type and result, then always removes itself from the
		// chain in finally, so it handles a single reply; returning null passes nothing on.
		ICallBackChain setDeviceColorCallBack = new ICallBackChain() {
			@Override
			public CMDResult execute(CMDResult cmdResult, CallBackChainWrapper iCallBackChainWrapper) {
				try {
					if (cmdResult.getCmdtype().equals(CMDType.SetDeviceColor)) {
						if (cmdResult.getResult().equals(OperaterType.Result.OK)) {
						}
					}
				} catch (Exception e) {
					Log.e("IstarHueacticity", "setLightColor", e);
				} finally {
					iCallBackChainWrapper.remove(this);
				}
				return null;
			}
		};
		// The command carries the device id and the eight-hex-digit color string.
		ConnectKit.setICallBack(setDeviceColorCallBack, CMDCreatorKit.setDeviceColor(device.getId(), strColor));
	}

	/**
	 * Mirrors whether the device is favorited; set by the handler and flipped by a tap on the
	 * star.
	 */
	private boolean favTag = false;
	/**
	 * Last ARGB hex string sent to or meant for the light; null until parseColor runs or the seek
	 * bar falls below 5 percent.
	 */
	private String strColor;
	/**
	 * Runs once from initView on a worker thread to set the initial star state.
	 */
	private Runnable favoriteRunnable = new Runnable() {

		@Override
		public void run() {
			Operation favoriting = null;
			try {
				favoriting = ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// A failed or null lookup is shown as not favorited (COLLECT_STAR_EMPTY).
			if (favoriting != null && favoriting.status) {
				handler.sendEmptyMessage(COLLECT_STAR_FULL);
			} else {
				handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
			}
		}

	};

	private Runnable favRunnable = new Runnable() {

		@Override
		public void run() {
			Operation favoriting = null;
			try {
				// favTag is true here, since onClick starts this runnable only after flipping it
				// to true.
				favoriting = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (favoriting != null && favoriting.status) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_FAILURE);
			}
		}

	};

	private Runnable cancleFavRunnable = new Runnable() {

		@Override
		public void run() {
			Operation favoriting = null;
			try {
				favoriting = ApiClient.cancleDeviceFavorite(userUuid, device, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (favoriting != null && favoriting.status) {
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
			}
		}

	};

	/**
	 * Message codes for the handler; each favorite runnable sends exactly one of them.
	 */
	public static final int COLLECT_STAR_EMPTY = 0;
	public static final int COLLECT_STAR_FULL = 1;
	public static final int COLLECT_SUCCESS = 2;
	public static final int COLLECT_FAILURE = 3;
	public static final int COLLECT_CANCLE_SUCCESS = 4;
	public static final int COLLECT_CANCLE_FAILURE = 5;
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissal runs for every message, including the first lookup, which never showed the
			// dialog.
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECT_STAR_EMPTY:
				ivLove.setSelected(false);
				favTag = false;
				break;
			case COLLECT_STAR_FULL:
				ivLove.setSelected(true);
				favTag = true;
				break;
			case COLLECT_SUCCESS:
				favTag = true;
				ivLove.setSelected(true);
				UIHelper.ToastMessage(IStarHUEActivity.this,
						getResources().getText(R.string.msg_add_favorite_success).toString());
				break;
			case COLLECT_FAILURE:
				// A failed add puts favTag back to false, so the next tap tries to add again.
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(IStarHUEActivity.this,
						getResources().getText(R.string.msg_add_favorite_failure).toString());
				break;
			// favTag was already set to false by the tap that started the cancel.
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(IStarHUEActivity.this,
						getResources().getText(R.string.msg_cancel_favorite_success).toString());
				break;
			case COLLECT_CANCLE_FAILURE:
				// A failed cancel puts favTag back to true, so the next tap tries to cancel again.
				favTag = true;
				UIHelper.ToastMessage(IStarHUEActivity.this,
						getResources().getText(R.string.msg_cancel_favorite_failure).toString());
				break;
			case MODIFY_LOVE_TEXT:
				// msg.obj carries the new name sent back by the rename dialog that received this
				// handler.
				tvLightName.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/** 重命名回调 */
	@Override
	public void btnEditDevice(View v) {
		// Passing the handler lets the rename dialog report the new name as MODIFY_LOVE_TEXT.
		showEditNameDialog(device, handler);
	}

}
