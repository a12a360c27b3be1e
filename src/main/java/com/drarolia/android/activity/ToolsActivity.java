/*
 * Runs the store search screen, where the user types a keyword and can also narrow the search by
 * region and by category. The region picker is a set of three linked wheels (province, city, area)
 * built from the hot-city table, and the category picker is two linked wheels built from category
 * JSON stored on the device. Wheel listeners write the current pick into the temp* fields, and the
 * two OK buttons copy those into the committed provinceId, cityId, areaId and categoryId. The
 * search button reads only the committed fields to build a SearchStoreVO, runs
 * StoreService.searchStore on a background thread, and opens SearchStoreResultActivity when the
 * search finds stores.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.WheelTextAdapter;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Category;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShowSetService;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.SearchStoreVO;
import com.drarolia.android.wheel.widget.OnWheelChangedListener;
import com.drarolia.android.wheel.widget.OnWheelScrollListener;
import com.drarolia.android.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按条件查询
 */
public class ToolsActivity extends Activity {
	private RelativeLayout parentLayout;
	private ScrollView scrollViewLayout;

	private Button searchFDJButton; // 放大镜按钮按钮
	private EditText searchEditText; // 查询文本框
	private Button searchCancleButton; // 取消按钮
	private Button searchButton; // 查询按钮

	private RelativeLayout hotCityLayout; // 包含热门地区文本和当前地区显示文本的布局
	private RelativeLayout categoryLayout; // 包含类别文本和当前对应所选类别显示文本的布局
	private LinearLayout choiceCityLayout;
	private Button choiceCityOverButton; // 选择热门城市完毕按钮
	private TextView cityShowText;
	private TextView categoryShowText;
	private LinearLayout choiceCategoryLayout;
	private WheelView firstCategoryWheelView; // 一级类别
	private WheelView secondCategoryWheelView; // 二级类别
	private Button choiceCategoryOverButton; // 选择热门类别完毕按钮

	/**
	 * Region ids picked on the wheels but not yet confirmed, kept as strings; "-1" means that
	 * level is unrestricted. They are copied into the committed fields only by
	 * choiceCityOverButtonListener.
	 */
	private String tempProvinceId = "-1";
	private String tempCityId = "-1";
	private String tempAreaId = "-1";

	/**
	 * Committed region ids, read by checkInput, setCityShowText and the search task; "-1" at a
	 * level means no restriction there.
	 */
	private String provinceId = "-1";
	private String cityId = "-1";
	private String areaId = "-1";

	/**
	 * tempCategoryId and currentCategoryShowText are staged by the category wheels; categoryId
	 * changes only when the category OK button is pressed.
	 */
	private String tempCategoryId = "-1";
	private String currentCategoryShowText = "不限制";
	private String categoryId = "-1";

	private Button leftButton; // 头部TopActivity左边按钮
	private Button rightButton; // 头部TopActivity右边按钮
	private TextView topText; // TopActivity文本显示

	/**
	 * One builder is shared by every "no results" notice, so its title, message and button are set
	 * again each time before show().
	 */
	private AlertDialog.Builder alertDialog; // 弹出警告框
	private AlertDialog.Builder builderNoButton; // 没有按钮
	private ProgressDialog progressDialog; // 显示进度

	private WheelView provinceWheelView;
	private WheelView cityWheelView;
	private WheelView areaWheelView;
	private WheelTextAdapter wheelProvinceAdapter;

	/**
	 * provinceIdList begins with a -1 entry, and each list in cityIdListMap also begins with -1.
	 * As a result, row 0 of each wheel is always the unrestricted choice.
	 */
	private List<Integer> provinceIdList;
	private Map<Integer, List<Integer>> cityIdListMap; // 存放id个外键cityid的源数据
	
	// 请求参数
	private SearchStoreVO searchStoreVO;

	/**
	 * 类别列表
	 */
	private List<Category> categoryList;

	/**
	 * 监听滚动轮
	 */
	private boolean choiceWheelProvinceScrolling = false;
	/**
	 * Each flag is true between a wheel's scroll start and scroll finish. While it is true,
	 * onChanged does nothing, so the dependent wheel is rebuilt once, from the position the wheel
	 * stops at, and not at every step of the drag.
	 */
	private boolean choiceWheelCityScrolling = false;
	private boolean choiceWheelAreaScrolling = false;
	private boolean choiceWheelFirstCategoryScrolling = false;
	private boolean choiceWheelSecondCategoryScrolling = false;

	/**
	 * The listeners currently attached to the dependent wheels are kept here so they can be
	 * removed before new ones are added. Without that, each earlier selection would leave a
	 * listener behind that still holds its old id list.
	 */
	private OnWheelChangedListener cityChangedListener;
	private OnWheelScrollListener cityScrollListener;
	private OnWheelChangedListener areaChangedListener;
	private OnWheelScrollListener areaScrollListener;
	private OnWheelChangedListener secondCategoryChangedListener;
	private OnWheelScrollListener secondCategoryScrollListener;

	private WheelTextAdapter wheelCategoryAdapter;

	/**
	 * Order matters: setUpView creates provinceIdList and cityIdListMap, which setViewData fills,
	 * and setUpListener needs the views that setUpView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		setUpView();
		setViewData();
		setUpListener();
		setTopView();
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/searchView");
	}

	private void setUpView() {
		parentLayout = (RelativeLayout) findViewById(R.id.tools_parent_layout);
		scrollViewLayout = (ScrollView) findViewById(R.id.tools_scrollview_layout);
		searchFDJButton = (Button) findViewById(R.id.tools_search_fangdajing);
		searchEditText = (EditText) findViewById(R.id.tools_search_edittext);
		searchCancleButton = (Button) findViewById(R.id.tools_search_chacha);
		searchButton = (Button) findViewById(R.id.tools_search_query_button);
		hotCityLayout = (RelativeLayout) findViewById(R.id.tools_set_city_layout);
		choiceCityLayout = (LinearLayout) findViewById(R.id.tools_choice_city_layout);
		cityShowText = (TextView) findViewById(R.id.tools_city_show);
		categoryLayout = (RelativeLayout) findViewById(R.id.tools_set_category_layout);
		categoryShowText = (TextView) findViewById(R.id.tools_category_show);
		choiceCategoryLayout = (LinearLayout) findViewById(R.id.tools_choice_category_layout);
		firstCategoryWheelView = (WheelView) findViewById(R.id.tools_wheel_first_category);
		secondCategoryWheelView = (WheelView) findViewById(R.id.tools_wheel_second_category);
		choiceCategoryOverButton = (Button) findViewById(R.id.tools_choice_category_ok_btn);
		View topView = findViewById(R.id.tools_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(R.string.please_wait));
		alertDialog = new AlertDialog.Builder(this);
		builderNoButton = new AlertDialog.Builder(this);

		provinceWheelView = (WheelView) findViewById(R.id.tools_wheel_province);
		cityWheelView = (WheelView) findViewById(R.id.tools_wheel_city);
		areaWheelView = (WheelView) findViewById(R.id.tools_wheel_area);
		choiceCityOverButton = (Button) findViewById(R.id.tools_choice_city_ok_btn);

		// -1 goes in first so that row 0 of the province wheel is the unrestricted choice, which
		// updateCityWheel handles by clearing the city and area wheels.
		provinceIdList = Waiter.getEmptyList();
		provinceIdList.add(new Integer(-1));
		cityIdListMap = new LinkedHashMap<Integer, List<Integer>>();
	}

	/**
	 * Builds the region and category wheels. Each hotCity row is {provinceId, cityId}, and
	 * provinces are added once each, in row order. For example, the rows {p, c1} and {p, c2} give
	 * cityIdListMap[p] = [-1, c1, c2].
	 */
	private void setViewData() {
		Integer hotCityArray[][] = AppConstant.Profile.hotCity;
		for (int i = 0; i < hotCityArray .length; i++) {
			Integer hotCity[] = hotCityArray[i];
			Integer provinceId = hotCity[0];
			Integer cityId = hotCity[1];
			if (!provinceIdList.contains(provinceId)) {
				provinceIdList.add(provinceId);
			}
			// A municipality row with city -1 stands for the whole province. Its city list becomes
			// -1 followed by every city key in citys, and put() replaces any list already stored
			// for that province.
			if (Waiter.isMunicipality(provinceId) && cityId == -1) {
				Map<Integer, String> cityMap = AppConstant.Profile.citys.get(provinceId);
				if (cityMap != null) {
					List<Integer> cityIdList = new ArrayList<Integer>();
					cityIdList.add(new Integer(-1));
					cityIdList = cityMapToList(cityMap, cityIdList);
					cityIdListMap.put(provinceId, cityIdList);
				}
			} else {
				// A normal row adds only the named city, and only if citys knows that city's name.
				// The list is created with a leading -1 the first time the province is seen.
				Map<Integer, String> cityMap = AppConstant.Profile.citys.get(provinceId);
				if (cityMap != null) {
					String cityName = cityMap.get(cityId);
					if (cityName != null) {
						List<Integer> cityIdList = cityIdListMap.get(provinceId);
						if (cityIdList == null) {
							cityIdList = new ArrayList<Integer>();
							cityIdList.add(new Integer(-1));
						}
						cityIdList.add(cityId);
						cityIdListMap.put(provinceId, cityIdList);
					}
				}
			}
		}
		wheelProvinceAdapter = new WheelTextAdapter(this);
		wheelProvinceAdapter.setShowType(0);
		wheelProvinceAdapter.setShowIdList(provinceIdList);
		provinceWheelView.setVisibleItems(3);
		provinceWheelView.setViewAdapter(wheelProvinceAdapter);
		// Handles changes where no scroll is in progress. During a drag the scrolling flag
		// suppresses this, and onScrollingFinished below rebuilds the city wheel from the final
		// item instead.
		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!choiceWheelProvinceScrolling ) {
					if(provinceIdList != null && provinceIdList.size() > newValue) {
						Integer provinceId = provinceIdList.get(newValue);
						if(provinceId != null) {
							updateCityWheel(provinceId);
						}
					}
				}
			}
		});
		provinceWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				choiceWheelProvinceScrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				choiceWheelProvinceScrolling = false;
				int index = provinceWheelView.getCurrentItem();
				if (provinceIdList != null && provinceIdList.size() > index) {
					Integer provinceId = provinceIdList.get(index);
					if (provinceId != null) {
						updateCityWheel(provinceId);
					}
				}
			}
		});
		provinceWheelView.setCurrentItem(0);
		
		// 获取类别信息
		NativeDataService nds = NativeDataService.getInstance();
		// The category JSON is parsed only when it is non-blank. Otherwise categoryList stays
		// null, and every category listener's null check then skips its work.
		String categoryJson = nds.loadNativeCategory(this);
		if (categoryJson != null && !("".equals(categoryJson.trim()))) {
			categoryList = ShowSetService.getInstance().parseCommonProductCategory(categoryJson);
		}
		// Puts a synthetic category with id -1 at index 0. Picking it leaves tempCategoryId at
		// "-1" and clears the second wheel, because updateSecondCategoryWheel builds no sub-type
		// list for id -1.
		if (categoryList != null) {
			Category category = new Category();
			category.setSuperTypeId(-1);
			category.setSuperTypeName("不限制");
			categoryList.add(0, category);
		}
		wheelCategoryAdapter = new WheelTextAdapter(this);
		wheelCategoryAdapter.setShowType(3);
		wheelCategoryAdapter.setCategoryList(categoryList);
		firstCategoryWheelView.setVisibleItems(3);
		firstCategoryWheelView.setViewAdapter(wheelCategoryAdapter);
		firstCategoryWheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if ( !choiceWheelFirstCategoryScrolling ) {
					if(categoryList != null && categoryList.size() > newValue) {
						Category category = categoryList.get(newValue);
						if(category != null) {
							updateSecondCategoryWheel(category);
						}
					}
				}
			}
		});
		firstCategoryWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				choiceWheelFirstCategoryScrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				choiceWheelFirstCategoryScrolling = false;
				int index = firstCategoryWheelView.getCurrentItem();
				if (categoryList != null && categoryList.size() > index) {
					Category category = categoryList.get(index);
					if (category != null) {
						updateSecondCategoryWheel(category);
					}
				}
			}
		});
		firstCategoryWheelView.setCurrentItem(0);
	}

	/**
	 * 联动效果城市
	 */
	private void updateCityWheel(final Integer provinceId) {
		// A null or -1 province resets all three temp ids and empties both lower wheels. Any other
		// province sets tempProvinceId, resets city and area to "-1", and loads that province's
		// city list. The list is null if no row added a city for it, and the listeners' null
		// checks cover that case.
		if (cityIdListMap != null) {
			if(provinceId == null || provinceId == -1) {
				tempProvinceId = "-1";
				tempCityId = "-1";
				tempAreaId = "-1";
				cityWheelView.setViewAdapter(null);
				areaWheelView.setViewAdapter(null);
				return;
			}
			tempProvinceId = provinceId.toString();
			tempCityId = "-1";
			tempAreaId = "-1";
			// The list is final so that the new listeners index the same list the new adapter
			// shows, even after a later call replaces the adapter.
			final List<Integer> cityIdList = cityIdListMap.get(provinceId);
			WheelTextAdapter wheelCityAdapter = new WheelTextAdapter(this);
			wheelCityAdapter.setShowType(1);
			wheelCityAdapter.setCurrentProvinceId(provinceId);
			wheelCityAdapter.setShowIdList(cityIdList);
			cityWheelView.setViewAdapter(wheelCityAdapter);
			// The old listeners are removed before new ones are added, so only the current
			// province's closures react to the city wheel.
			cityWheelView.removeChangingListener(cityChangedListener);
			cityWheelView.removeScrollingListener(cityScrollListener);
			cityWheelView.addChangingListener(cityChangedListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if ( !choiceWheelCityScrolling ) {
						if (cityIdList != null && cityIdList.size() > newValue) {
							Integer cityId = cityIdList.get(newValue);
							updateAreaWheel(provinceId, cityId);
						}
					}
				}
			});
			cityWheelView.addScrollingListener(cityScrollListener = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					choiceWheelCityScrolling = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					choiceWheelCityScrolling = false;
					int index = cityWheelView.getCurrentItem();
					if (cityIdList != null && cityIdList.size() > index) {
						Integer cityId = cityIdList.get(index);
						updateAreaWheel(provinceId, cityId);
					}
				}
			});
			cityWheelView.setCurrentItem(0);
		} else {
			cityWheelView.setViewAdapter(null);
		}
	}

	/**
	 * 联动效果区县
	 */
	private void updateAreaWheel(Integer provinceId, Integer cityId) {
		// Sets the temp province and city and resets the area. Area names are looked up by a
		// "province_city" key; for example, province 1 and city 2 give "1_2". For city -1, or any
		// key with no entry, cityMapToList gets null and returns the empty list, so the area wheel
		// is empty.
		if (provinceId == null || cityId == null) {
			return;
		}
		tempProvinceId = provinceId.toString();
		tempCityId = cityId.toString();
		tempAreaId = "-1";
		String areaKey = provinceId + "_" + cityId;
		Map<Integer, String> areaMap = AppConstant.Profile.areas.get(areaKey);
		// Unlike the city list, the area list gets no leading -1 row, so its index 0 is the first
		// real area.
		final List<Integer> areaIdList = cityMapToList(areaMap, new ArrayList<Integer>());

		WheelTextAdapter wheelAreaAdapter = new WheelTextAdapter(this);
		wheelAreaAdapter.setShowType(2);
		wheelAreaAdapter.setCurrentProvinceId(provinceId);
		wheelAreaAdapter.setCurrentCityId(cityId);
		wheelAreaAdapter.setShowIdList(areaIdList);
		areaWheelView.setViewAdapter(wheelAreaAdapter);
		areaWheelView.removeChangingListener(areaChangedListener);
		areaWheelView.removeScrollingListener(areaScrollListener);
		// The area wheel is reset to its first entry before the new listeners are attached, so
		// tempAreaId keeps the "-1" set above.
		areaWheelView.setCurrentItem(0);
		areaWheelView.addChangingListener(areaChangedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if ( !choiceWheelAreaScrolling ) {
					if (areaIdList != null && areaIdList.size() > newValue) {
						Integer areaId = areaIdList.get(newValue);
						if(areaId != null) { 
							tempAreaId = areaId.toString();
						} else {
							tempAreaId = "-1";
						}
					}
				}
			}
		});
		areaWheelView.addScrollingListener(areaScrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				choiceWheelAreaScrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				choiceWheelAreaScrolling = false;
				int index = areaWheelView.getCurrentItem();
				if (areaIdList != null && areaIdList.size() > index) {
					Integer areaId = areaIdList.get(index);
					if(areaId != null) {
						tempAreaId = areaId.toString();
					}else {
						tempAreaId = "-1";
					}
				}
			}
		});
		
	}

	/**
	 * 联动效果二级类别
	 */
	private void updateSecondCategoryWheel(final Category category) {
		// Uses the category's own sub-type list, and the "不限制" row is inserted into that list
		// itself. The check on the first element keeps it from being inserted a second time when
		// the same category is chosen again. An empty list gets no such row.
		final List<Category.SubType> subTypeList = category.getSubTypeList();
		// Choosing a first-level category makes it the current id and label. The second wheel
		// overrides both once it settles on a sub-type; its "不限制" keeps the first-level id.
		tempCategoryId = category.getSuperTypeId().toString();
		currentCategoryShowText = category.getSuperTypeName();
		if(category.getSuperTypeId() != -1) {
			if (subTypeList != null) {
				if (subTypeList.size() > 0 && subTypeList.get(0) != null
						&& subTypeList.get(0).getSubTypeId() != -1) {
					Category.SubType subType = category.new SubType();
					subType.setSubTypeId(-1);
					subType.setSubTypeName("不限制");
					subTypeList.add(0, subType);
				}
				WheelTextAdapter wheelSecondCategoryAdapter = new WheelTextAdapter(this);
				wheelSecondCategoryAdapter.setShowType(4);
				wheelSecondCategoryAdapter.setCategorySubTypeList(subTypeList);
				secondCategoryWheelView.setViewAdapter(wheelSecondCategoryAdapter);
				secondCategoryWheelView.removeChangingListener(secondCategoryChangedListener);
				secondCategoryWheelView.removeScrollingListener(secondCategoryScrollListener);
				secondCategoryWheelView.addChangingListener(secondCategoryChangedListener = new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						if ( !choiceWheelSecondCategoryScrolling ) {
							if (subTypeList != null && subTypeList.size() > newValue) {
								Category.SubType subType = subTypeList.get(newValue);
								if(subType != null) {
									// A sub-type of -1 falls back to the first-level id. For
									// example, super-type 5 with sub-type -1 gives "5", and
									// sub-type 12 gives "12"; a null sub-type gives "-1".
									tempCategoryId = (subType.getSubTypeId() != -1 ? subType.getSubTypeId() : category.getSuperTypeId()).toString();
									setCategoryShowText(category, subType);
								}else {
									tempCategoryId = "-1";
								}
							}
						}
					}
				});
				secondCategoryWheelView.addScrollingListener(secondCategoryScrollListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
						choiceWheelSecondCategoryScrolling = true;
					}

					public void onScrollingFinished(WheelView wheel) {
						choiceWheelSecondCategoryScrolling = false;
						int index = secondCategoryWheelView.getCurrentItem();
						if (subTypeList != null && subTypeList.size() > index) {
							Category.SubType subType = subTypeList.get(index);
							if(subType != null) {
								tempCategoryId = (subType.getSubTypeId() != -1 ? subType.getSubTypeId() : category.getSuperTypeId()).toString();
								setCategoryShowText(category, subType);
							}else {
								tempCategoryId = "-1";
							}
							
						}
					}
				});
				// Set after this category's listeners are added, so they set its id and label.
				secondCategoryWheelView.setCurrentItem(0);
			} else {
				secondCategoryWheelView.setViewAdapter(null);
			}
		}else {
			secondCategoryWheelView.setViewAdapter(null);
		}
		
		
	}

	/**
	 * A picker panel is dismissed by moving focus away from it. Tapping the parent or the scroll
	 * view requests focus there, and each panel's focus listener hides the panel when it loses
	 * focus.
	 */
	private void setUpListener() {
		//查询
		searchButton.setOnClickListener(searchButtonListener);
		// 点击设置城市
		hotCityLayout.setOnClickListener(choiceCityListener);
		// 点击设置类别
		categoryLayout.setOnClickListener(categoryLayoutListener);
		// 清除查询条件
		searchCancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		// 选择热门城市完毕
		choiceCityOverButton.setOnClickListener(choiceCityOverButtonListener);
		// 选择热门类别完毕按钮
		choiceCategoryOverButton.setOnClickListener(choiceCategoryOverButtonListener);
		parentLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				parentLayout.requestFocus();
			}
		});
		scrollViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollViewLayout.requestFocus();
			}
		});
		// Hiding the panel on focus loss only hides it; the temp ids are not committed, so the
		// previous confirmed region stays in effect.
		choiceCityLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					choiceCityLayout.setVisibility(View.GONE);
				}
			}
		});
		choiceCategoryLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					choiceCategoryLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The back button in the top bar closes the activity, and the right button is hidden with
	 * INVISIBLE, so it still takes up its space in the layout.
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("搜索");
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Fetches categories through ShowSetService on a background thread and replaces categoryList
	 * when the result is non-null. On failure it shows one toast, chosen in this order: the
	 * service's error message, then a no-network message, then a generic message.
	 */
	private void initCategory() {
		new AsyncTask<Void, Void, List<Category>>() {
			@Override
			protected List<Category> doInBackground(Void... params) {
				return ShowSetService.getInstance().getCommonProductCategory(getApplication());
			}

			@Override
			protected void onPostExecute(List<Category> result) {
				if (result != null) {
					categoryList = result;
				} else {
					if (ShowSetService.errorMessage != null) {
						Toast.makeText(ToolsActivity.this, ShowSetService.errorMessage, Toast.LENGTH_SHORT).show();
					} else if (!Waiter.netWorkAvailable(ToolsActivity.this)) {
						Toast.makeText(ToolsActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ToolsActivity.this, "初始化分类数据遇到了点麻烦,您可以不设置分类选项", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	// 选择类别完毕后事件
	OnClickListener choiceCategoryOverButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置类别显示文本
			categoryShowText.setText(currentCategoryShowText);
			categoryId = tempCategoryId;
			choiceCategoryLayout.setVisibility(View.GONE);
		}
	};

	// 选择城市完毕后事件
	OnClickListener choiceCityOverButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			provinceId = tempProvinceId;
			cityId = tempCityId;
			areaId = tempAreaId;
			setCityShowText();
			choiceCityLayout.setVisibility(View.GONE);
		}
	};

	// 点击搜索按钮
	OnClickListener searchButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkInput()) {
				if (progressDialog != null && ToolsActivity.this != null && !isFinishing()) {
					progressDialog.show();
				}
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						searchStoreVO = new SearchStoreVO();
						searchStoreVO.pageIndex = 1;
						// Every search starts at page 1. The VO is sent as an intent extra so the
						// result screen can go on with the same conditions.
						searchStoreVO.count = null;
						
						String queryStr = searchEditText.getText().toString();
						if (queryStr != null) {
							searchStoreVO.queryStr = queryStr.trim();
						} else {
							searchStoreVO.queryStr = null;
						}
						if (provinceId != null && cityId != null && areaId != null) {
							// Unrestricted levels stay as -1 in the range string; for example,
							// province 1 with no city or area gives "1_-1_-1".
							searchStoreVO.range = provinceId + "_" + cityId + "_" + areaId;
						} else {
							searchStoreVO.range = null;
						}
						searchStoreVO.productType = categoryId;
						//从单例中获取位置对象
						UserLocation ul = UserLocation.getInstance();
						//获取经度和纬度
						searchStoreVO.latitude = ul.getLatitude();
						searchStoreVO.longitude = ul.getLongitude();
						return StoreService.getInstance().searchStore(searchStoreVO,ToolsActivity.this, getApplication());
					}

					@Override
					protected void onPostExecute(Integer result) {
						if (progressDialog != null && ToolsActivity.this != null && !isFinishing()) {
							progressDialog.dismiss();
						}
						// A result of 0 counts as success, but the stores are read from
						// StoreMain.getSearchStoreList() rather than from the return value.
						// Success with an empty list shows the "no results" alert instead of
						// opening the result screen.
						if (result != null && result == 0) {
							List<StoreMain> searchResult = StoreMain.getSearchStoreList();
							if (searchResult != null && searchResult.size() > 0) {
								Intent intent = new Intent(ToolsActivity.this, SearchStoreResultActivity.class);
								intent.putExtra("search_store_vo", searchStoreVO);
								ToolsActivity.this.startActivity(intent);
							} else {
								alertDialog.setTitle(R.string.warm_tips_lable);
								alertDialog.setMessage(getString(R.string.search_result_empty));
								alertDialog.setNeutralButton(R.string.I_see, null);
								alertDialog.show();
							}
						} else {
							// Failure toasts follow the same order as in initCategory: the service
							// error message, then no network, then a generic error.
							if (StoreService.errorMessage != null) {
								Toast.makeText(ToolsActivity.this, StoreService.errorMessage, Toast.LENGTH_SHORT)
										.show();
							} else if (!Waiter.netWorkAvailable(ToolsActivity.this)) {
								Toast.makeText(ToolsActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ToolsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
							}
						}
					}

				}.execute();
			}
		}
	};

	// 创建城市选择按钮点击事件
	OnClickListener choiceCityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			choiceCategoryLayout.setVisibility(View.GONE);
			choiceCityLayout.setVisibility(View.VISIBLE);
			choiceCityLayout.requestFocus();
		}
	};

	// 创建类别选择按钮点击事件
	OnClickListener categoryLayoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			choiceCityLayout.setVisibility(View.GONE);
			choiceCategoryLayout.setVisibility(View.VISIBLE);
			choiceCategoryLayout.requestFocus();
		}
	};

	/**
	 * 设置显示文本
	 */
	private void setCityShowText() {
		StringBuffer showText = new StringBuffer();
		if (provinceId != null && !"-1".equals(provinceId)) {
			// The committed ids come from Integer.toString in the wheel listeners, or are "-1", so
			// new Integer parses them.
			String provinceName = AppConstant.Profile.provinces.get(new Integer(provinceId));
			if (provinceName != null) {
				showText.append(provinceName);
				if (cityId != null && !"-1".equals(cityId)) {
					Map<Integer, String> cityMap = AppConstant.Profile.citys.get(new Integer(provinceId));
					if (cityMap != null) {
						String cityName = cityMap.get(new Integer(cityId));
						if (cityName != null) {
							showText.append("\t" + cityName);
							if (areaId != null && !"-1".equals(areaId)) {
								String areaKey = provinceId + "_" + cityId;
								Map<Integer, String> areaMap = AppConstant.Profile.areas.get(areaKey);
								if (areaMap != null) {
									String areaName = areaMap.get(new Integer(areaId));
									if (areaName != null) {
										showText.append("\t" + areaName);
									}
								}
							}
						}
					}
				}
			}
		} else {
			showText.append("不限制");
		}
		cityShowText.setText(showText);
	}
	
	/**
	 * 设置类别显示文本 
	 */
	private void setCategoryShowText(Category category,Category.SubType subType) {
		StringBuffer categoryStr = new StringBuffer();
		categoryStr.append(category.getSuperTypeName());
		if(subType.getSubTypeId() != null && subType.getSubTypeId() != -1) {
			categoryStr.append("\t" + subType.getSubTypeName());
		}
		currentCategoryShowText = categoryStr.toString();
	}

	/**
	 * Only the release of the back key is intercepted. If the city panel is visible, the key just
	 * hides it and is not passed on, so the activity stays open. The category panel is not checked
	 * here, so with only that panel open the key is handled as usual by the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (choiceCityLayout.getVisibility() != View.GONE) {
					choiceCityLayout.setVisibility(View.GONE);
				} else {
					result = super.dispatchKeyEvent(event);
				}
				break;
			default:
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * 校验输入条件
	 */
	private boolean checkInput() {
		boolean flag = true;
		String searchText = searchEditText.getText().toString();
		if (searchText == null || "".equals(searchText.trim())) {
			if (provinceId == null || "".equals(provinceId.trim()) || "-1".equals(provinceId.trim())) {
				if (cityId == null || "".equals(cityId.trim()) || "-1".equals(cityId.trim())) {
					if (areaId == null || "".equals(areaId.trim()) || "-1".equals(areaId.trim())) {
						flag = false;
					}
				}
			}
		}
		if (!flag) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.warm_tips_lable);
			alert.setMessage("请输入查询条件,或选择查询城市");
			alert.setPositiveButton(R.string.I_see, null);
			alert.show();
		}
		return flag;
	}

	/**
	 * 将map集合数据转成list
	 */
	private List<Integer> cityMapToList(Map<Integer, String> map, List<Integer> list) {
		if (map != null) {
			Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				Integer key = entry.getKey();
				list.add(key);
			}
			return list;
		} else {
			return list;
		}
	}
	
}
