/*
 * Displays one weather record, made up of an icon, condition, temperature, wind and date. The
 * views are bound in onCreateView, and updateWeather fills them from a Weather object or sets
 * "N/A" when none is given.
 */
package cn.pelderel.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.Weather;
import cn.pelderel.app.common.CityWeatherHelper;

public class WeatherFragment extends Fragment {

	private AppConfig appConfig;
	private ImageView ivWeahterIcon; 
	private TextView tvWeatherTemp, tvWeatherCharacter, tvWeatherWind, tvWeatherDate;
	private AppContext appContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager attaches the
		// returned view to the container.
		View v = inflater.inflate(R.layout.weather_item, container, false);
		appContext = (AppContext) getActivity().getApplicationContext();
		ivWeahterIcon = (ImageView) v.findViewById(R.id.iv_weather_icon);
		tvWeatherTemp = (TextView) v.findViewById(R.id.tv_weather_temperature);
		tvWeatherCharacter = (TextView) v.findViewById(R.id.tv_weather_character);
		tvWeatherWind = (TextView) v.findViewById(R.id.tv_weather_wind);
		tvWeatherDate = (TextView) v.findViewById(R.id.tv_weather_date);

		return v;
	}
	
	public void updateWeather(Weather w) {
		if(w != null) {
			String date = w.getDate();
			String temp = w.getTemperature();
			// All views are assigned together in onCreateView. A null here means the view is not
			// built yet, and the update is skipped (also without data).
			if(tvWeatherCharacter != null) {
				tvWeatherCharacter.setText(w.getWeather());
				tvWeatherTemp.setText(temp);
				tvWeatherWind.setText(w.getWind());
				// The icon resource is chosen by CityWeatherHelper from the condition text.
				ivWeahterIcon.setImageResource(CityWeatherHelper.getWeatherIcon(w.getWeather()));
				tvWeatherDate.setText(date);
			}
			
		} else if(tvWeatherCharacter != null) {
			tvWeatherTemp.setText("N/A");
			tvWeatherWind.setText("N/A");
			tvWeatherDate.setText("N/A");
			tvWeatherCharacter.setText("N/A");
		}
	}
	

}
