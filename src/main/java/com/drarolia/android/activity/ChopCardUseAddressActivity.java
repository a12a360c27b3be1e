/*
 * Shows the stores where the card named by the "chop_card_id" intent extra can be used, fetched on
 * a background thread. onCreate sets up the title bar and a progress dialog that holds only a
 * spinner, then iniData attaches an empty adapter and calls getList. On success, getList takes the
 * stores from StoreMain's static search list, clears that static state and hands the list to the
 * adapter. Each row, bound through an ItemView holder, shows brand, address and phone, opens the
 * dialer when the phone is tapped and a geo URI when the map icon is tapped. Failures are reported
 * by toast.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.StoreService;

import java.util.List;

public class ChopCardUseAddressActivity extends Activity
{
	/**
	 * Status codes accepted by setDialogStatus; any other value does nothing.
	 */
	private static final int DIALOG_CLOSE = 0;
	private static final int DIALOG_OPEN = 1;
	private ListView listView;
	private AllListAdapter adapter;
	private List<StoreMain> dataList;
	private ProgressDialog dialog;
	/**
	 * Card id read from the launching intent; it may be null and is passed to the service
	 * unchanged.
	 */
	private String id;
	
/* overriding methods */	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_simple_white_background_gray_divider);
		// iniView must run first, because getList shows the dialog that iniView creates; with a
		// null dialog, setDialogStatus would skip it.
		iniView();
		iniData();
	}

/*Private methods*/
	private void iniView()
	{	
		// set title
		TextView mTitleTextView = (TextView)findViewById(R.id.top_title);
		mTitleTextView.setText(getString(R.string.shopinfo));

		// init top right button
		View right = findViewById(R.id.top_button_right);
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		right.setVisibility(View.INVISIBLE);
		// init top left button
		Button back = (Button)findViewById(R.id.top_button_left);
		back.setBackgroundResource(R.drawable.btn_back_selector);
        back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChopCardUseAddressActivity.this.finish();
			}
		});
				
		// The dialog is created, given a spinner-only content view and then dismissed, so later
		// calls can reshow it with no title or message.
		dialog = ProgressDialog.show(this, "", "", true);
		LayoutParams pp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(pp);
		LayoutParams prop = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ProgressBar pb = new ProgressBar(this);
		pb.setLayoutParams(prop);
		layout.addView(pb);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		dialog.dismiss();
	}

	private void iniData()
	{
		dataList = Waiter.getEmptyList();
		// A null list makes getCount return 0, so the list stays empty until setList is called.
		adapter = new AllListAdapter(this, null);
		listView = (ListView) findViewById(R.id.list_simple_white_background_gray_divider_listview);
		listView.setAdapter(adapter);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("chop_card_id");
		
		getList();
	}
	
	private void setDialogStatus(int dialogStatus)
	{
		// Does nothing while the activity is finishing or the dialog is missing, and checks
		// isShowing so that repeated open or close requests are ignored.
		if(dialog != null && !isFinishing() && this != null)
			if(dialogStatus == DIALOG_OPEN && !dialog.isShowing())
			{
				dialog.show();
			}
			else if(dialogStatus == DIALOG_CLOSE && dialog.isShowing())
			{
				dialog.dismiss();
			}
	}

	private void getList()
	{
		setDialogStatus(DIALOG_OPEN);
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				// The service is called off the main thread; onPostExecute treats a result of 0 as
				// success.
				return StoreService.getInstance().getUseAddress(id, ChopCardUseAddressActivity.this,
						ChopCardUseAddressActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				setDialogStatus(DIALOG_CLOSE);
				// The null check comes before the comparison, so a null result is not unboxed and
				// goes to the error branch.
				if(result != null && result == 0)
				{
					// The stores arrive through StoreMain's static field, not the return value,
					// and are reset right after reading, so a later reader never sees this list.
					dataList = StoreMain.getSearchStoreList();
					StoreMain.setSearchStoreList(null);
					StoreMain.setSearchStoreListCount(0);
					// A null or empty result leaves the adapter as it was, so no rows are shown.
					if(dataList != null && dataList.size() > 0)
					{
						adapter.setList(dataList);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					// A message from the service takes priority; without one, the toast tells a
					// missing network apart from any other error.
					if(StoreService.errorMessage != null)
					{
						Toast.makeText(ChopCardUseAddressActivity.this, StoreService.errorMessage,
								Toast.LENGTH_LONG).show();
					}

					else
					{
						boolean net = Waiter.netWorkAvailable(ChopCardUseAddressActivity.this);
						if(!net)
						{
							Toast.makeText(ChopCardUseAddressActivity.this, R.string.not_network,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(ChopCardUseAddressActivity.this, R.string.error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		}.execute();
	}

/*inner class*/
	class AllListAdapter extends BaseAdapter
	{
		private List<StoreMain> list;
		private Context contex;
		private LayoutInflater inflater;
		/**
		 * Holder of the row being bound; it is only meaningful inside getView.
		 */
		private ItemView itemView;

		public AllListAdapter(Context context, List<StoreMain> data)
		{
			this.list = data;
			this.contex = context;
			inflater = LayoutInflater.from(contex);
		}

		public void setList(List<StoreMain> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			StoreMain result = null;

			if(null != list)
			{
				int len = list.size();
				// Positions at or past the end give null; with 3 stores, position 3 returns null.
				if(len > position)
				{
					result = list.get(position);
				}
			}
			return result;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(null != list)
			{
				int len = list.size();
				if(len > position && len >= 1)
				{
					StoreMain obj = list.get(position);
					if(null != obj)
					{
						// Recycled rows reuse the holder stored in their tag, while new rows are
						// inflated and their child views looked up once.
						if(convertView != null)
						{
							itemView = (ItemView)convertView.getTag();
						}
						else
						{
							convertView = inflater.inflate(R.layout.chopcard_use_address_list_item, null);

							itemView = new ItemView();
							itemView.setAddressTextView(convertView.findViewById(R.id.chopcard_use_address_list_item_address_textview));
							itemView.setBrandNameTextView(convertView
									.findViewById(R.id.chopcard_use_address_list_item_brand_name_textview));
							itemView.setPhoneTextView(convertView
									.findViewById(R.id.chopcard_use_address_list_item_phone_textview));
							itemView.setMapImageView(convertView.findViewById(R.id.chopcard_use_address_list_item_address_img_imageview));
							convertView.setTag(itemView);
						}
						// set data to view
						itemView.setAddress(obj.getFullAddress());
						itemView.setPhone(obj.getPhone());
						itemView.setBrandName(obj.getBrandName());
						// This must follow setPhone, because the listener reads the number back
						// from the phone view's text.
						itemView.setPhoneOnClickListener();
						itemView.setMapOnClickListener(obj);
					}
				}
			}
			return convertView;
		}

	}
	
	class ItemView
	{
		private TextView phoneTextView;
		private TextView addressTextView;
		private TextView brandNameTextView;
		private ImageView mapImageView;
		
		public TextView getBrandNameTextView()
		{
			return brandNameTextView;
		}
		public void setBrandNameTextView(View brandNameTextView)
		{
			this.brandNameTextView = (TextView)brandNameTextView;
			// Fake bold draws the brand name bold without needing a bold font.
			this.brandNameTextView.getPaint().setFakeBoldText(true);
		}
		public TextView getAddressTextView()
		{
			return addressTextView;
		}
		public void setAddressTextView(View strTextView)
		{
			this.addressTextView = (TextView)strTextView;
		}
		public TextView getPhoneTextView()
		{
			return phoneTextView;
		}
		public void setPhoneTextView(View phoneTextView)
		{
			this.phoneTextView = (TextView)phoneTextView;
		}
		public ImageView getMapImageView()
		{
			return mapImageView;
		}
		public void setMapImageView(View mapImageView)
		{
			this.mapImageView = (ImageView)mapImageView;
		}
		public void setBrandName(String name)
		{
			if(brandNameTextView != null)
			{
				brandNameTextView.setText(name);
			}
		}

		public void setAddress(String address)
		{
			if(addressTextView != null)
			{
				addressTextView.setText(address);
			}
		}
		public void setPhone(String phone)
		{
			if(phoneTextView != null)
			{
				phoneTextView.setText(phone);
			}
		}
		
		private String getPhone()
		{
			// Returns an empty string when no phone view is bound; otherwise the text is trimmed,
			// so "  12345 " becomes "12345".
			String result = "";
			if(phoneTextView != null)
			{
				result = phoneTextView.getText().toString().trim();
			}
			return result;
		}
		
		private OnClickListener getPhoneOnClick(final String phone)
		{
			return new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Numbers shorter than five characters do nothing when tapped; an empty phone
					// from getPhone is ignored, while "12345" opens the dialer.
					if(phone != null && phone.length() >= 5)
					{
						// The dial action opens the dialer with the number filled in, without
						// placing the call.
						Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
						startActivity(phoneIntent);
					}
				}
			};
		}
		
		private OnClickListener getMapOnClick(final StoreMain storeMain)
		{
			return new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(storeMain != null)
					{
						Double latitude = storeMain.getLatitude();
						Double longitude = storeMain.getLongitude();
						if(latitude != null && longitude != null)
						{
							// With latitude 31.2, longitude 121.5 and store name "A", the URI is
							// "geo:31.2,121.5?q=31.2,121.5(A)", which marks the point and labels
							// it with the name.
							String url = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
									+ "(" + storeMain.getStoreName() + ")";
							Uri uri = Uri.parse(url);
							Intent intent = new Intent("android.intent.action.VIEW", uri);
							startActivity(intent);
						}
						else
						{
							// Shown when either coordinate is missing; the application context is
							// used for the toast.
							Toast toast = Toast.makeText(getApplicationContext(), "门店坐标数据出了点问题", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			};
		}
		
		public void setPhoneOnClickListener()
		{
			// The number is captured when the row is bound, so rebinding a recycled row replaces
			// the previous listener.
			phoneTextView.setOnClickListener(getPhoneOnClick(getPhone()));
		}
		public void setMapOnClickListener(final StoreMain storeMain)
		{
			mapImageView.setOnClickListener(getMapOnClick(storeMain));
		}
	}
}
