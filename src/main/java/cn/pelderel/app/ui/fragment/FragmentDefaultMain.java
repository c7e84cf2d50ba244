/*
 * Builds the home screen: a four-page weather pager with a dot indicator, a six-entry shortcut
 * grid, an alarm icon and the current city name. A location client looks up the city. When it
 * finds one, the city is saved under "CITY" in AppConfig and weatherRunnable starts on a worker
 * thread, whose result comes back through the handler to fill each weather page. Device-value
 * broadcasts received through BaseFragment reach flushDataObj, which stores the new security state
 * and starts or stops the alarm animation. The theme background is applied again on every resume.
 */
package cn.pelderel.app.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.WeatherPagerAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Weather;
import cn.pelderel.app.common.CityWeatherHelper;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.common.UpdateManager;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.indicator.CirclePageIndicator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDefaultMain extends BaseFragment implements View.OnClickListener {
    /**
     * 设置成功标志位
     */
    public static final int SUCCESS = 1;

    /**
     * 设置失败标志位
     */
    public static final int FAILURE = 0;
    private static final String TAG = "FragmentDefaultMain";

    private ViewPager mViewPager;

    private TextView tvCityName;

    private List<Fragment> fragments;

    private View view;

    private DaoSession daoSession;

    /**
     * 功能入口网格
     */
    private GridView gridItemView;
    private ArrayList<HashMap<String, Object>> listGridView = null;
    private WeatherPagerAdapter mWeatherPagerAdapter;

    private LocationClient mLocClient;
    private ImageView ivWeatherUpdate;
    private Animation rolateRefreshAnim;
    private ImageView ivAlarm;
    private AnimationDrawable animationDrawable;
    private ThemeManager themeManager;
    private RelativeLayout frameLayout;
    private AppContext appContext;
    private List<Weather> weatherList;

    /**
     * Runs on a worker thread started by onClick or the location listener. It reads the saved
     * city, fetches that city's weather, and posts SUCCESS with the list only when the list is
     * non-empty, or FAILURE otherwise.
     */
    private Runnable weatherRunnable = new Runnable() {

        @Override
        public void run() {
            weatherList = CityWeatherHelper.getWeather(AppConfig
                    .getAppConfig(appContext).get("CITY"), appContext);
            Message message = new Message();
            if (weatherList != null && weatherList.size() > 0) {
                message.obj = weatherList;
                message.arg1 = SUCCESS;
            } else {
                message.arg1 = FAILURE;
            }
            handler.sendMessage(message);
        }
    };
    /**
     * Created on the thread that builds the fragment, so handleMessage runs there and may touch
     * views; the refresh spin stops for either outcome.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ivWeatherUpdate.clearAnimation();
            switch (msg.arg1) {
                case SUCCESS:
                    if (msg.obj != null) {
                        List<Weather> weatherList = (List<Weather>) msg.obj;
                        // Page i receives entry i of the list, for each page the adapter reports.
                        for (int i = 0; i < mWeatherPagerAdapter.getCount(); i++) {
                            Weather weather = weatherList.get(i);
                            ((WeatherFragment) mWeatherPagerAdapter.getItem(i))
                                    .updateWeather(weather);
                        }
                    }
                    break;
            }
        }
    };

    public FragmentDefaultMain() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "OnCreateView");

        appContext = (AppContext) getActivity().getApplicationContext();
        daoSession = AppContext.getDaoSession(getActivity());
        themeManager = new ThemeManager(getActivity());

        getActivity().setTheme(
                themeManager.getCurrentTheme(getActivity().getWindow()));

        view = inflater.inflate(R.layout.fragment_index, container, false);
        initView(view);

        // The update check runs only when AppContext's isCheckUp returns true.
        if (appContext != null && appContext.isCheckUp()) { // 检测更新
            UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), false);
        }

        return view;
    }

    private void initView(View view) {
        frameLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
        fragments = new ArrayList<>();

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page alive once created instead of destroying
        // off-screen ones.
        mViewPager.setOffscreenPageLimit(3);

        // The pager holds exactly four weather pages, and the handler updates them by index.
        for (int i = 0; i < 4; i++) {
            fragments.add(new WeatherFragment());
        }

        mWeatherPagerAdapter = new WeatherPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mWeatherPagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        // 功能入口
        gridItemView = (GridView) view.findViewById(R.id.category_gridview);
        gridItemView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 数据加载封装
        SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
                gridViewDataList(), R.layout.category_gridview_item, new String[]{
                "image", "title"}, new int[]{R.id.item_image, R.id.item_title});

        // 添加item
        gridItemView.setAdapter(saImageItems);
        // 添加点击处理
        gridItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {


                // 跳转到 MainFrameActivity
                UIHelper.showMainFrameActivity(getActivity(), position);
            }
        });

        ivAlarm = (ImageView) view.findViewById(R.id.iv_alarm);
        ivAlarm.setOnClickListener(this);

        // Address information is requested so the fix can carry a city name, which
        // MyLocationListener reads.
        mLocClient = new LocationClient(getActivity().getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置是否需要地址信息
        option.setIsNeedAddress(true);
        // 设置是否需要设备方向结果
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        tvCityName = (TextView) view.findViewById(R.id.tv_cityname);
        // Shows the saved city until a location fix replaces it.
        tvCityName.setText(AppConfig.getAppConfig(appContext).get("CITY"));

        ivWeatherUpdate = (ImageView) view.findViewById(R.id.iv_weather_update);
        ivWeatherUpdate.setOnClickListener(this);
        rolateRefreshAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_rotate);
        // The spin started here is cleared only when the handler receives a weather message.
        ivWeatherUpdate.startAnimation(rolateRefreshAnim);
    }

    /**
     * 重写父类 此处为接收器
     */
    @Override
    protected void flushDataObj(CMDResult result) {

        // 更新防区警报灯
        if (!StringUtils.isEmpty(result.getAttrs("state"))) {
            // Clearing the session drops cached entities, so the update below works on freshly
            // loaded data.
            daoSession.clear();
            Long deviceid = Long.parseLong(result.getAttrs("deviceid"));
            int value = Integer.parseInt(result.getAttrs("value"));
            int state = Integer.parseInt(result.getAttrs("state"));
            DBClient.updateSecurityDeviceValue(daoSession, deviceid, value,
                    state);
            //  发现报警
            if (value == 3) {
                alarmAnim(ivAlarm);
            } else {
                stopAnim(ivAlarm);
            }

        }
    }

    /**
     * 报警动画
     *
     * @param warningImage
     */
    public void alarmAnim(ImageView warningImage) {
        // The warning drawable must be an AnimationDrawable; it is kept in the field so stopAnim
        // can stop it later.
        warningImage.setImageResource(R.drawable.main_alarm_warning);
        animationDrawable = (AnimationDrawable) warningImage.getDrawable();
        animationDrawable.start();
    }

    /**
     * 停止报警
     *
     * @param warningImage
     */
    public void stopAnim(ImageView warningImage) {
        // The normal icon replaces the image first, then the last started animation, if any, is
        // stopped.
        warningImage.setImageResource(R.drawable.arm_normal_icon);
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }


    /**
     * 功能入口
     *
     * @return
     */
    private ArrayList<HashMap<String, Object>> gridViewDataList() {
        // Each call builds a fresh list of six maps, and their order fixes the grid positions
        // passed on click.
        listGridView = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("image", R.drawable.btn_index_scene);
        map.put("title", getResources().getText(R.string.fragment_index_scene));
        listGridView.add(map);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("image", R.drawable.btn_index_monitoring);
        map1.put("title",
                getResources().getText(R.string.fragment_index_monitoring));
        listGridView.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("image", R.drawable.btn_index_function);
        map2.put("title",
                getResources().getText(R.string.fragment_index_function));
        listGridView.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("image", R.drawable.btn_index_area);
        map3.put("title", getResources().getText(R.string.fragment_index_area));
        listGridView.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("image", R.drawable.btn_index_frequent_use);
        map4.put("title",
                getResources().getText(R.string.fragment_index_frequent_use));
        listGridView.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("image", R.drawable.btn_index_more);
        map5.put("title", getResources().getText(R.string.fragment_index_more));
        listGridView.add(map5);
        return listGridView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weather_update:
                // Restarts the spin and fetches the weather again on a new thread.
                ivWeatherUpdate.startAnimation(rolateRefreshAnim);
                new Thread(weatherRunnable).start();
                break;
            case R.id.iv_alarm:
                UIHelper.showAlarmList(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume so a theme changed elsewhere shows on return.
        themeManager.setFrameLayoutBg(frameLayout);
    }

    /**
     * 百度定位
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Receive Location
            if (bdLocation != null && bdLocation.getCity() != null) {
                String cityName = StringUtils.parseCityName(bdLocation.getCity());
                AppConfig.getAppConfig(appContext).set("CITY", cityName);
                Log.i(TAG, cityName);
                mLocClient.stop();
                new Thread(weatherRunnable).start();
                tvCityName.setText(cityName);
            } else {
                mLocClient.unRegisterLocationListener(this);
                mLocClient.stop();
                tvCityName.setText(AppConfig.getAppConfig(appContext).get("CITY"));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the background drawable from the layout when the fragment is destroyed.
        frameLayout.setBackgroundResource(0);
        System.gc();
    }

}
