/*
 * Lists the ChopCard entries the current user has claimed, in pages of a RefreshListView, with
 * refresh and load-more. Each load runs ChopCardService on an AsyncTask, and the service leaves
 * the page and the total count in static fields of ChopCard. onPostExecute reads them, clears the
 * static list, and appends the page to userChopCardList, which the adapter shares.
 * refreshMyChopCardList resets the page, count and list before loading; getMoreMyChopCardList
 * advances the page, and rollbackPage undoes that when a load fails. Setting the public static
 * isRefresh flag makes the next onResume reload once.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.MyChopCardListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.UserPromotionListQueryVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.List;

/**
 * 显示用户领取的卡券
 *
 */
public class MyChopCardActivity extends Activity{
	
	private Button leftButton;
	private Button rightButton;
	private ProgressBar rightProgress;
	private TextView topText;
	
	private RefreshListView listView;
	private MyChopCardListAdapter chopCardListAdapter;
	
	private int limit = 25;
	/**
	 * One-based page index sent with each request. Refresh resets it to 1, and load-more
	 * increments it before fetching.
	 */
	private int pageIndexChopCard=1;
	
	/**
	 * Total number of cards reported by the last successful load. It is sent back with the next
	 * request and compared with the list size to decide whether more pages exist.
	 */
	private Integer chopCardCount=0;
	public static boolean  isRefresh= false;
	
	private List<ChopCard>userChopCardList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_chopcard_list);
		setUpView();
		// The first load starts before the listeners are attached; its results arrive later on the
		// UI thread.
		refreshMyChopCardList();// 刷新卡券列表
		setUpListener();
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myChopCardView/userId/"+User.getInstance().getId());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isRefresh){
			// The flag is cleared before reloading, so one request produces one refresh.
			isRefresh=false;
			refreshMyChopCardList();
		}
	}
	/**
	 * 页面初始化
	 */
	private void setUpView(){
		View topLayout=findViewById(R.id.my_chopcard_list_top_panel);
		leftButton=(Button)topLayout.findViewById(R.id.top_button_left);
		rightButton=(Button)topLayout.findViewById(R.id.top_button_right);
		topText=(TextView)topLayout.findViewById(R.id.top_title);
		rightProgress=(ProgressBar)topLayout.findViewById(R.id.top_progressBar_right);
		
		listView=(RefreshListView)findViewById(R.id.my_chopcard_list_listview);
		chopCardListAdapter=new MyChopCardListAdapter(this, null, listView);
		listView.setAdapter(chopCardListAdapter);
		// Pages are appended to this list, and the adapter is pointed at it after each load.
		userChopCardList=Waiter.getEmptyList();
		setTopView();
	}
	
	
	/**
	 * 获取我领取的卡券
	 */
	private void getMyChopCardList(){
		startLoading();
		listView.startRefresh();
		
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				
				UserPromotionListQueryVO vo=new UserPromotionListQueryVO();
				vo.setPromotionId(null);
				vo.setTaskId(null);
				vo.setPageIndex(pageIndexChopCard);
				// The previous total is sent along with the page index; it is 0 for a fresh
				// refresh.
				vo.setCount(chopCardCount);
				
				return ChopCardService.getInstance().getUserChopCardList(vo, getApplicationContext(),getApplication());
			}

			protected void onPostExecute(Integer result) {
				completeLoading();
				listView.onRefreshComplete();
				listView.onGetMoreComplete();
				
				// All three list indicators are reset first, so a failed load does not leave a
				// spinner running.
				if(result!=null&&result==0){
					// Results come through static fields on ChopCard. The static list is cleared
					// after reading, so this code does not append the same page twice.
					chopCardCount=ChopCard.getChopcardListCount();
					List<ChopCard> list = ChopCard.getChopcardList();
					ChopCard.setChopcardList(null);
					if(list!=null){
						userChopCardList.addAll(list);
						chopCardListAdapter.list=userChopCardList;
						chopCardListAdapter.notifyDataSetChanged();
						// More pages remain while fewer items are shown than the reported total.
						// For example, 25 of 60 enables load-more, and 60 of 60 disables it.
						if(null!=chopCardListAdapter.list&&chopCardListAdapter.list.size()<chopCardCount){
							if(!listView.isGetMoreable)
								listView.isGetMoreable=true;
						}else{
							if(listView.isGetMoreable)
								listView.isGetMoreable=false;
						}
					}else{
						// A success code without a list, like any failure, undoes the page
						// increment, so the next load-more asks for the same page again.
						rollbackPage();
					}
					
				}else{
					rollbackPage();
				}
			}
		}.execute();
	}
	
	private void setTopView(){
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		int rightBtnHeight =  AppTools.dip2px(this, 32);
		int rightBtnWidth = AppTools.dip2px(this, 31);
		int rightMargin = AppTools.dip2px(this, 10);
		// LayoutParams takes width then height, so this gives a button 32dp wide and 31dp tall. It
		// is pinned to the right edge with a 10dp margin and centered vertically.
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(rightBtnHeight, rightBtnWidth);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.setMargins(0, 0, rightMargin,0);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(paramsRight);
		rightButton.setBackgroundResource(R.drawable.btn_re);
		topText.setText(R.string.my_chopcard);
	}
	
	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshMyChopCardList();
			}
		});
		
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshMyChopCardList();
			}
		});
		
		listView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
			@Override
			public void getMoreList() {
				getMoreMyChopCardList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int headerCount = listView.getHeaderViewsCount();
				// Subtracts the header count to turn the list position into an adapter index. The
				// size check ignores taps past the loaded items.
				if(chopCardListAdapter.list!=null&&chopCardListAdapter.list.size()>position-headerCount){
					ChopCard userChopCard = chopCardListAdapter.list.get(position-headerCount);
					Intent intent = new Intent(MyChopCardActivity.this,MyChopCardAwardExplainActivity.class);
					// The card travels as an Intent extra, so ChopCard must be Serializable or
					// Parcelable.
					intent.putExtra("chop_card", userChopCard);
					MyChopCardActivity.this.startActivity(intent);
				}
			}
			
		});

	}
	/**
	 * Replaces the list instead of clearing it, and turns off load-more until the first page
	 * reports its total.
	 */
	private void refreshMyChopCardList(){
		pageIndexChopCard=1;
		chopCardCount=0;
		listView.isGetMoreable=false;
		userChopCardList=Waiter.getEmptyList();
		chopCardListAdapter.list=userChopCardList;
		chopCardListAdapter.notifyDataSetChanged();
		getMyChopCardList();
	}
	private void getMoreMyChopCardList(){
		// Increments first; rollbackPage reverses this if the request fails.
		pageIndexChopCard++;
		getMyChopCardList();
	}
	
	private void startLoading() {
		rightButton.setVisibility(View.INVISIBLE);
		rightProgress.setVisibility(View.VISIBLE);
	}

	private void completeLoading() {
		rightButton.setVisibility(View.VISIBLE);
		rightProgress.setVisibility(View.GONE);
	}
	private void rollbackPage(){
		// Never drops below page 1, so a failed first load leaves the index at 1.
		if(pageIndexChopCard>1)
			pageIndexChopCard--;
	}
}
