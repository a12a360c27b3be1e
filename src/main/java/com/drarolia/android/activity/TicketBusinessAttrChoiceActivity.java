/*
 * Lets the user pick a showing and then one of its ticket types for a promotion, using two linked
 * lists. The promotion comes from the "promotion" intent extra. The starting selection is copied
 * from the dialog returned by SalePromotionDialogFront.getThisDialog(). The selection lives in
 * currentSoldAttr and currentAttrIndex, and showings are matched by timeName equality rather than
 * by object identity. When the showing list is redrawn, the ticket-type list is filled from the
 * selected showing's attributes. The OK view writes both values back to that dialog and asks it to
 * refresh its display; the cancel button finishes without writing anything.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.SoldAttribute;
import com.drarolia.android.entity.SoldAttribute.ProductAttribute;

import java.util.ArrayList;

/**
 * 售票项目活动属性选择界面
 */
public class TicketBusinessAttrChoiceActivity extends Activity {
	
	/** 从Intent得到的促销活动对象*/
	private SalePromotion promotion;
	/** 前一个界面 */
	private SalePromotionDialogFront thisDialog;	
	/** 控件 */
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	private ListView soldAttrListView;
	private ListView attrListView;
	private TextView okChoiceView;
	private LayoutInflater inflater;
	/** 适配器 */
	private SoldAttrListAdapter soldAttrListAdapter;
	private AttrListAdapter attrListAdapter;
	/** 当前选中节点*/
	private SoldAttribute currentSoldAttr;
	/**
	 * Position within the selected showing's ticket-type list; it resets to 0 when a different
	 * showing is chosen.
	 */
	private int currentAttrIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket_business_attr_choice);

		promotion = (SalePromotion) getIntent().getSerializableExtra("promotion");
		// When no dialog instance is returned, the screen starts with no selection and OK only
		// closes it.
		thisDialog = SalePromotionDialogFront.getThisDialog();	
		if(thisDialog!=null) {
			currentSoldAttr = thisDialog.getCurrentSoldAttr();
			currentAttrIndex = thisDialog.getCurrentAttrIndex();
		}
		
		setUpView();
		setViewData();
		setUpListener();
	}
	
	private void setUpView() {
		soldAttrListView = (ListView)findViewById(R.id.ticket_business_attr_choice_showing_number_listview);
		attrListView = (ListView)findViewById(R.id.ticket_business_attr_choice_ticket_type_listview);
		okChoiceView = (TextView)findViewById(R.id.ticket_business_attr_choice_ok_clickview);

		View topView = findViewById(R.id.ticket_business_attr_choice_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);        
		
		inflater = LayoutInflater.from(this);
		soldAttrListAdapter = new SoldAttrListAdapter();
		attrListAdapter = new AttrListAdapter();
		soldAttrListView.setAdapter(soldAttrListAdapter);
		attrListView.setAdapter(attrListAdapter);
	}
	
	private void setViewData() {
		setTopView();
		
		if(promotion!=null) {
			ArrayList<SoldAttribute> soldAttrList = promotion.getSoldAttrList();
			soldAttrListAdapter.list = soldAttrList;
			soldAttrListAdapter.notifyDataSetChanged();
			if(soldAttrList!=null) {
				// Fills the ticket-type list from the showing whose timeName matches the
				// preselection; getView of the showing list repeats this when it draws that row.
				for(int s=0;s<soldAttrList.size();s++) {
					SoldAttribute soldAttribute = soldAttrList.get(s);
					if(soldAttribute!=null&&currentSoldAttr!=null) {
						if(soldAttribute.getTimeName()!=null
								&&soldAttribute.getTimeName().equals(currentSoldAttr.getTimeName())) {
							ArrayList<ProductAttribute> productAttrList = soldAttribute.getAttrList();
							attrListAdapter.list = productAttrList;
							attrListAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	private void setTopView(){
		// Only the right button is used, and it acts as cancel.
		leftButton.setVisibility(View.INVISIBLE);
		
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.cancel);
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss);
			
		topTitle.setText(R.string.choice_showing_num_type);
	}
	
	private void setUpListener() {
		soldAttrListView.setOnItemClickListener(soldAttrListListener);
		attrListView.setOnItemClickListener(attrListListener);
		okChoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller dialog's selection changes only here, so cancelling or pressing back
				// leaves it as it was.
				if(thisDialog!=null) {
					thisDialog.setCurrentSoldAttr(currentSoldAttr);
					thisDialog.setCurrentAttrIndex(currentAttrIndex);
					thisDialog.changeTicketBusinessAttrInfoShow();
				}
				TicketBusinessAttrChoiceActivity.this.finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	AdapterView.OnItemClickListener soldAttrListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (soldAttrListAdapter.list != null&&soldAttrListAdapter.list.size() > position) {
				SoldAttribute soldAttr = soldAttrListAdapter.list.get(position);
				// Example: with showing A selected at index 2, tapping B resets the index to 0,
				// while tapping A again keeps 2. A null item or a missing selection also resets
				// it.
				if (soldAttr == null || currentSoldAttr == null || soldAttr.getTimeName() == null
						|| !soldAttr.getTimeName().equals(currentSoldAttr.getTimeName())) {
					currentAttrIndex = 0;
				}
				currentSoldAttr = soldAttr;
				// Redrawing the showing list is what swaps the ticket-type list, because getView
				// loads the attributes of the row it draws as selected.
				soldAttrListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	AdapterView.OnItemClickListener attrListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (attrListAdapter.list != null&&attrListAdapter.list.size() > position) {
				// Only the index is stored, so the highlight is moved by redrawing the list.
				currentAttrIndex = position;
				attrListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	class SoldAttrListAdapter extends BaseAdapter {
		public ArrayList<SoldAttribute> list;
		private ItemClass itemClass;

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows appear until setViewData assigns one.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			SoldAttribute obj = null;
			// An empty list or an out-of-range position returns null instead of throwing.
			if (list != null && list.size() > 0&& list.size() > position) {
				obj = list.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (list != null && list.size() > 0&& list.size() > position) {
				final SoldAttribute soldAttr = list.get(position);
				if (soldAttr != null) {
					// Rows are reused: a new one is inflated only when no recycled view is given,
					// and its view holder is kept in the tag for later reuse.
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.sold_attribute_list_item, null);
						itemClass = new ItemClass();
						itemClass.itemLayout = (LinearLayout)convertView.findViewById(R.id.sold_attribute_list_item_layout);
						itemClass.timeNumView = (TextView) convertView.findViewById(R.id.sold_attribute_list_item_timenum);
						convertView.setTag(itemClass);
					}else {
						itemClass = (ItemClass) convertView.getTag();
					}

					itemClass.timeNumView.setText(soldAttr.getTimeName());
					
					// The row whose timeName equals the selection gets the red border, and drawing
					// it also points attrListAdapter at that showing's attributes and refreshes
					// that list.
					if(soldAttr.getTimeName()!=null&&currentSoldAttr!=null
							&&soldAttr.getTimeName().equals(currentSoldAttr.getTimeName())) {
						itemClass.itemLayout.setBackgroundResource(R.drawable.right_angle_redborder_bg);
						attrListAdapter.list = soldAttr.getAttrList();
						attrListAdapter.notifyDataSetChanged();
					}else {
						itemClass.itemLayout.setBackgroundResource(R.drawable.right_angle_bg);
					}
				}
			}
			return convertView;
		}

		class ItemClass {
			LinearLayout itemLayout;
			TextView timeNumView;
		}
	}
	
	class AttrListAdapter extends BaseAdapter {
		public ArrayList<ProductAttribute> list;
		private ItemClass itemClass;

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			ProductAttribute obj = null;
			if (list != null && list.size() > 0&& list.size() > position) {
				obj = list.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (list != null && list.size() > 0&& list.size() > position) {
				final ProductAttribute attr = list.get(position);
				if (attr != null) {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.attribute_list_item, null);
						itemClass = new ItemClass();
						itemClass.itemLayout = (LinearLayout)convertView.findViewById(R.id.attribute_list_item_layout);
						itemClass.ticketTypeView = (TextView) convertView.findViewById(R.id.attribute_list_item_tickettype);
						itemClass.ticketPriceView = (TextView) convertView.findViewById(R.id.attribute_list_item_ticketprice);
						convertView.setTag(itemClass);
					}else {
						itemClass = (ItemClass) convertView.getTag();
					}

					itemClass.ticketTypeView.setText(attr.getProductAttr());
					// The price text is the yuan sign string followed by AppTools.formatMoneyFloat
					// of the product price.
					itemClass.ticketPriceView.setText((getString(R.string.yuan_sign))+AppTools.formatMoneyFloat(attr.getProductPrice()));
					
					// The highlight depends only on position, so after a showing change the row at
					// index 0 is highlighted before the user taps anything.
					if(position==currentAttrIndex) {
						itemClass.itemLayout.setBackgroundResource(R.drawable.right_angle_redborder_bg);
						
					}else {
						itemClass.itemLayout.setBackgroundResource(R.drawable.right_angle_bg);
					}
				}
			}
			return convertView;
		}

		class ItemClass {
			LinearLayout itemLayout;
			TextView ticketTypeView;
			TextView ticketPriceView;
		}
	}

}
