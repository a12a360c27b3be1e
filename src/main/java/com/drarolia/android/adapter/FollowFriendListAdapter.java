/*
 * Binds friends to rows with alternating background colors, each showing a nickname and a gender
 * icon. getView inflates a row once, keeps its three child views in an ItemClass holder set as the
 * row's tag, and refills them on each bind from the friend at that position.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.entity.Friend;

import java.util.ArrayList;

public class FollowFriendListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public ArrayList<Friend> list;
	private Context context;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row being bound.
	 */
	private ItemClass itemClass;

	public FollowFriendListAdapter(Context context, ArrayList<Friend> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Friend obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// With no item at the position, or a null friend, the incoming view is returned untouched
		// and may be null.
		if(list!=null&&list.size()>0&&list.size()>position){
			Friend friend = list.get(position);
			if(friend!=null){
				if(view==null){
					view = inflater.inflate(R.layout.nickname_list_item, null);

					itemClass = new ItemClass();
					itemClass.parentLayout = (RelativeLayout)view.findViewById(R.id.nickname_list_item_parent_layout);
					itemClass.nickNameView = (TextView)view.findViewById(R.id.nickname_list_item_nickname_view);
					itemClass.genderImageView = (ImageView)view.findViewById(R.id.nickname_list_item_gender_imageview);
					
					view.setTag(itemClass);
				}else{
					itemClass = (ItemClass)view.getTag();
				}
				
				itemClass.nickNameView.setText(friend.getNickName());
				Integer gender = friend.getGender();
				// Null and 0 share the first icon and 1 gets the second. Any other value clears
				// the image, so a recycled row drops its old icon.
				if(gender==null||gender==0){
					itemClass.genderImageView.setImageResource(R.drawable.icon_nan);
				}else if(gender==1){
					itemClass.genderImageView.setImageResource(R.drawable.icon_nv);
				}else{
					itemClass.genderImageView.setImageDrawable(null);
				}
				
				//设置背景
				if(position%2==0){
					itemClass.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}else if(position%2==1){
					itemClass.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.grey_ededed));
				}
			
			}
		}
		
		return view;
	}
	
	class ItemClass {
		public RelativeLayout parentLayout;
		public TextView nickNameView;
		public ImageView genderImageView;
	}

}
