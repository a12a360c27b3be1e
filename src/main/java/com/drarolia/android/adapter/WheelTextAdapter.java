/*
 * Supplies item text for a wheel picker in one of five modes chosen by showType. In the province,
 * city and area modes, ids from showIdList are turned into names through the AppConstant.Profile
 * name maps. In the two category modes, names are read from the category lists. Callers set
 * showType and the matching list first, plus the current province for cities, and the province and
 * city for areas. getItem also writes each item's id into a hidden text view, so the selected id
 * can be read back from the wheel's view.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.entity.Category;
import com.drarolia.android.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;
import java.util.Map;

public class WheelTextAdapter extends AbstractWheelTextAdapter {

	/**
	 * Mode values for showType; the three address modes share showIdList, while the category modes
	 * use their own lists.
	 */
	public final static int SHOW_PROVINCE = 0;
	public final static int SHOW_CITY = 1;
	public final static int SHOW_AREA = 2;
	public final static int SHOW_FIRST_CATEGORY = 3;
	public final static int SHOW_SECOND_CATEGORY = 4;
	
	
	
	private Integer showType = null;
	private List<Category> categoryList;
	private List<Category.SubType> categorySubTypeList;
	private List<Integer> showIdList;
	private Integer currentProvinceId;
	private Integer currentCityId;
	
	public WheelTextAdapter(Context context) {
        super(context, R.layout.choice_city_item_layout, 0);
        // Points the base adapter at the name text view inside each item layout.
        setItemTextResource(R.id.choice_city_name_text);
    }
	
	@Override
	public int getItemsCount() {
		int count = 0;
		// showType must be non-null here, since each == against an int constant unboxes it; a mode
		// that matches none of the branches counts 0 items.
		if (showType == SHOW_PROVINCE || showType == SHOW_CITY || showType == SHOW_AREA) {
			count = showIdList != null ? showIdList.size() : 0;
		} else if (showType == SHOW_FIRST_CATEGORY) {
			count = categoryList != null ? categoryList.size() : 0;
		} else if (showType == SHOW_SECOND_CATEGORY) {
			count = categorySubTypeList != null ? categorySubTypeList.size() : 0;
		}
		return count;
	}

	@Override
	protected CharSequence getItemText(int index) {
		String show = null;
		if (showType != null) {
			switch (showType) {
				case SHOW_PROVINCE:
					if (showIdList != null && showIdList.size() > index) {
						// An id of -1 shows the literal "不限制" instead of a name; this value is
						// checked in the province and city modes but not in the area mode.
						if (showIdList.get(index) != null && showIdList.get(index) == -1) {
							show = "不限制";
						} else {
							show = AppConstant.Profile.provinces.get(showIdList.get(index));
						}
					}
					break;
				case SHOW_CITY:
					if (showIdList != null && showIdList.size() > index) {
						// City names are keyed by the current province id, so setCurrentProvinceId
						// must come before city mode; a missing map leaves the text null.
						Map<Integer, String> cityNameMap = AppConstant.Profile.citys.get(currentProvinceId);
						if (cityNameMap != null) {
							if (showIdList.get(index) != null && showIdList.get(index) == -1) {
								show = "不限制";
							} else {
								show = cityNameMap.get(showIdList.get(index));
							}
						}
					}
					break;
				case SHOW_AREA:
					if (showIdList != null && showIdList.size() > index) {
						// Area maps are keyed by province and city joined with an underscore, e.g.
						// province 11 and city 3 give "11_3".
						String cityKey = currentProvinceId + "_" + currentCityId;
						Map<Integer, String> areaNameMap = AppConstant.Profile.areas.get(cityKey);
						if (areaNameMap != null) {
							show = areaNameMap.get(showIdList.get(index));
						}
					}
					break;
				case SHOW_FIRST_CATEGORY:
					if (categoryList != null && categoryList.size() > index) {
						Category category = categoryList.get(index);
						if (category != null) {
							show = category.getSuperTypeName();
						}
					}
					break;
				case SHOW_SECOND_CATEGORY:
					if (categorySubTypeList != null && categorySubTypeList.size() > index) {
						Category.SubType subType = categorySubTypeList.get(index);
						if (subType != null) {
							show = subType.getSubTypeName();
						}
					}
					break;
				default:
					break;
			}
		}
        return show;
	}

	@Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The base class inflates or reuses the view and sets its name text; this override then
        // stores the id as text, e.g. id 5 becomes "5".
        View view = super.getItem(index, cachedView, parent);
        TextView cityIdView = (TextView) view.findViewById(R.id.choice_city_id_hiddentext);
        if (showType == SHOW_PROVINCE || showType == SHOW_CITY || showType == SHOW_AREA) {
        	if (showIdList != null && showIdList.size() > index) {
                cityIdView.setText(showIdList.get(index).toString());
            }
        }
        if (showType == SHOW_FIRST_CATEGORY) {
        	if (categoryList != null && categoryList.size() > index) {
        		if (categoryList.get(index) != null) {
        			cityIdView.setText(categoryList.get(index).getSuperTypeId().toString());
        		}
        	}
        	
        }
        if (showType == SHOW_SECOND_CATEGORY) {
        	if (categorySubTypeList != null && categorySubTypeList.size() > index) {
        		if (categorySubTypeList.get(index) != null) {
        			cityIdView.setText(categorySubTypeList.get(index).getSubTypeId().toString());
        		}
        	}
        }
        return view;
    }

	/**
	 * Used for all three address modes, not only for provinces.
	 */
	public void setShowIdList(List<Integer> provinceIdList) {
		this.showIdList = provinceIdList;
	}

	public List<Integer> getShowIdList() {
		return showIdList;
	}

	public Integer getCurrentProvinceId() {
		return currentProvinceId;
	}


	public void setCurrentProvinceId(Integer currentProvinceId) {
		this.currentProvinceId = currentProvinceId;
	}


	public Integer getCurrentCityId() {
		return currentCityId;
	}


	public void setCurrentCityId(Integer currentCityId) {
		this.currentCityId = currentCityId;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		
		this.showType = showType;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		
		this.categoryList = categoryList;
	}

	public List<Category.SubType> getCategorySubTypeList() {
		return categorySubTypeList;
	}

	public void setCategorySubTypeList(List<Category.SubType> categorySubTypeList) {
		this.categorySubTypeList = categorySubTypeList;
	}

}
