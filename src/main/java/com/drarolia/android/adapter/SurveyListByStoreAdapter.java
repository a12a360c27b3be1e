/*
 * Binds a list of Survey entries to survey_list_item rows showing the survey name and up to two
 * award lines. Rows are recycled through an ItemClass holder kept in the view's tag. Each award
 * line is shown or hidden on every bind, so a reused row never keeps the previous survey's award.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.entity.Survey;

import java.util.List;

public class SurveyListByStoreAdapter extends BaseAdapter {

	private Context context;
	public List<Survey> surveyList;
	private LayoutInflater inflater;
	private ItemClass itemClass;
	
	public SurveyListByStoreAdapter(Context context, List<Survey> surveyList) {
		this.surveyList = surveyList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return surveyList != null ? surveyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Positions at or past the end give null rather than throwing.
		if (surveyList != null && surveyList.size() > 0 && surveyList.size() > position) {
			obj = surveyList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions and null entries return convertView as passed in, without
		// binding.
		if (surveyList != null && surveyList.size() > 0 && surveyList.size() > position) {
			Survey survey = surveyList.get(position);
			if (survey != null) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.survey_list_item, null);
					itemClass = new ItemClass();
					itemClass.surveyTitleView = (TextView) convertView.findViewById(R.id.survey_list_item_title_tv);
					itemClass.awardXDBView = (TextView) convertView.findViewById(R.id.survey_list_item_bi_tv);
					itemClass.awardCouponView = (TextView) convertView.findViewById(R.id.survey_list_item_quan_tv);
					itemClass.awardXDBLayout = (LinearLayout) convertView.findViewById(R.id.survey_list_item_bi_layout);
					itemClass.awardCouponLayout = (LinearLayout) convertView.findViewById(R.id.survey_list_item_quan_layout);
					convertView.setTag(itemClass);
				} else {
					itemClass = (ItemClass) convertView.getTag();
				}
				itemClass.surveyTitleView.setText(survey.getSurveyName());
				//奖励星点币
				Survey.Award award = survey.getAward();
				// The point line shows only for a positive value; a null award, null points or 0
				// hide it, and e.g. 50 is placed between the two literal text parts.
				if (award != null && award.getStarryPoint() != null && award.getStarryPoint() > 0) {
					itemClass.awardXDBLayout.setVisibility(View.VISIBLE);
					itemClass.awardXDBView.setText("奖励" + award.getStarryPoint().toString() + "星点币");
				} else {
					itemClass.awardXDBLayout.setVisibility(View.GONE);
				}
				//奖励优惠券
				if (award != null && award.getCoupon() != null && award.getCoupon().getCouponName() != null) {
					// Shown only when the award has a coupon with a non-null name; the name is
					// wrapped in the literal prefix and suffix.
					itemClass.awardCouponLayout.setVisibility(View.VISIBLE);
					itemClass.awardCouponView.setText("奖励《" + award.getCoupon().getCouponName() + "》优惠券");
				} else {
					itemClass.awardCouponLayout.setVisibility(View.GONE);
				}
			}
			
		}
		
		return convertView;
	}

	/**
	 * Holds the five child views that are looked up once at inflation.
	 */
	class ItemClass {
		TextView surveyTitleView;
		TextView awardXDBView;
		TextView awardCouponView;
		LinearLayout awardXDBLayout;
		LinearLayout awardCouponLayout;
	}
}
