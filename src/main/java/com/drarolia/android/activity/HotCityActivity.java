package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.service.NativeDataService;

import java.util.List;
import java.util.Map;

/**
 * 热门城市: lists AppConstant.Profile.hotCity by name with the stored city checked. A tap returns
 * RESULT_OK with the String extra "cityId" as "provinceId_cityId" (city -1 is the whole
 * province) to FindListActivity, which asked with request code 900.
 */
public class HotCityActivity extends Activity {

	private Button leftButton;
	private Button rightButton;
	private TextView topText;

	private TextView currentCityView;

	private ListView cityListView;

	private HotCityAdapter cityAdapter;

	private List<HotCity> hotCityList;

	/**
	 * The stored city, "provinceId_cityId".
	 */
	private String currentCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_city);
		setUpView();
		setTopView();
		setViewData();
		setUpListener();
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/hotCityView");
	}

	private void setUpView() {
		View topView = findViewById(R.id.hot_city_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);

		currentCityView = (TextView) findViewById(R.id.hot_city_current_city_tv);
		cityListView = (ListView) findViewById(android.R.id.list);
	}

	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("热门城市");
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViewData() {
		currentCityId = NativeDataService.getInstance().loadNativeCitySet(this);
		String currentName = getCityName(currentCityId);
		currentCityView.setText(currentName != null ? currentName : "");

		hotCityList = Waiter.getEmptyList();
		Integer hotCityArray[][] = AppConstant.Profile.hotCity;
		for (int i = 0; i < hotCityArray.length; i++) {
			String cityId = hotCityArray[i][0] + "_" + hotCityArray[i][1];
			String name = getCityName(cityId);
			// A row whose city is not in the profile is left out.
			if (name != null) {
				HotCity hotCity = new HotCity();
				hotCity.cityId = cityId;
				hotCity.name = name;
				hotCityList.add(hotCity);
			}
		}

		cityAdapter = new HotCityAdapter();
		cityListView.setAdapter(cityAdapter);
	}

	private void setUpListener() {
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof HotCity) {
					Intent data = new Intent();
					data.putExtra("cityId", ((HotCity) item).cityId);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * Name of "provinceId_cityId": the province's name for city -1 (the whole province, as the
	 * municipalities are listed), otherwise the city's name in that province. Null when the id is malformed or unknown.
	 */
	private String getCityName(String cityId) {
		if (cityId == null) {
			return null;
		}
		String ids[] = cityId.split("_");
		if (ids.length != 2) {
			return null;
		}
		Integer provinceId;
		Integer cityNum;
		try {
			provinceId = Integer.valueOf(ids[0].trim());
			cityNum = Integer.valueOf(ids[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (cityNum.intValue() == -1) {
			return AppConstant.Profile.provinces.get(provinceId);
		}
		Map<Integer, String> cityMap = AppConstant.Profile.citys.get(provinceId);
		if (cityMap == null) {
			return null;
		}
		return cityMap.get(cityNum);
	}

	/**
	 * One hot city: its "provinceId_cityId" and its name.
	 */
	class HotCity {
		String cityId;
		String name;
	}

	class HotCityAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(HotCityActivity.this);

		public int getCount() {
			return (hotCityList != null) ? hotCityList.size() : 0;
		}

		public Object getItem(int position) {
			if (hotCityList != null && hotCityList.size() > position) {
				return hotCityList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cityarea_list_item, null);
			}
			TextView contentView = (TextView) convertView.findViewById(R.id.cityarea_list_item_content_tv);
			ImageView checkView = (ImageView) convertView.findViewById(R.id.cityarea_list_item_check_iv);
			ImageView arrowsView = (ImageView) convertView.findViewById(R.id.cityarea_list_item_arrows_iv);

			HotCity hotCity = (HotCity) getItem(position);
			if (hotCity != null) {
				contentView.setText(hotCity.name);
				checkView.setVisibility(hotCity.cityId.equals(currentCityId) ? View.VISIBLE : View.INVISIBLE);
			}
			// The list has one level; a tap picks the city, there is nothing to open below it.
			arrowsView.setVisibility(View.GONE);
			return convertView;
		}
	}
}
