/*
 * Lists the logged-in user's favourite stores in a pull-to-refresh list that loads one page at a
 * time. Each onResume checks login and, when logged in, resets to page 1 and reloads.
 * getFavoutireListData sends the current page and known total to StoreService, then reads the
 * result back from static fields on StoreMain and appends it to storeList, which the adapter
 * shows. Pull-to-refresh restarts from page 1; get-more moves page forward, and rollbackPage moves
 * it back when a page fails or comes back empty.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreListAdapter;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.List;

public class MyFavouriteStoreActivity extends Activity {

	//上方titleview
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	//右边加载进度条
	private ProgressBar rightLoadBar;
	
	//刷新界面
	private RefreshListView listView;
	
	//店铺列表
	private List<StoreMain> storeList;
	
	//list适配器
	private StoreListAdapter listAdapter;
	
	//提示对话框
	private AlertDialog.Builder alertDialog;
	
	//图片加载器
	private AsyncImageLoader imageLoader;
	
	/**
	 * Page index sent as pageIndex; starts at 1 and changes only through refresh, get-more and
	 * rollback.
	 */
	private int page = 1;//列表数据的当前页
	/**
	 * Total item count reported by the service; sent back as vo.count and compared with the loaded
	 * size to decide whether get-more is allowed.
	 */
	private int listCount = 0;//列表数据的总条数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favourite_store);
		
		this.setUpView();
		this.setUpListener();
		this.setTopView();

		// Tracks the page view with the current user's id added to the path.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myCollectionView/userId/" + User.getInstance().getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//是否已登录
		if(!Waiter.isLoginIn(this.getApplicationContext()))
		{
			Waiter.alertToLogin(this, alertDialog,getApplication());
		}
		//已登录以后
		else 
		{
			// Runs on every resume, so coming back to this screen drops the loaded pages and
			// starts again at page 1.
			this.refreshFavouriteList();
		}
	}
	
	/**
	 * 设置页面
	 */
	private void setUpView()
	{
		listView = (RefreshListView)this.findViewById(R.id.my_favourite_store_listview);
		//图片加载
		imageLoader = new AsyncImageLoader();
		
		//list
		listAdapter = new StoreListAdapter(this, null, imageLoader,listView,alertDialog,true,3,this,getApplication());
		listView.setAdapter(listAdapter);
		
		//set title
		View topView = this.findViewById(R.id.my_favourite_store_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		rightLoadBar= (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
		
		// Created after the adapter above, which was handed alertDialog before this line assigned
		// it.
		alertDialog = new AlertDialog.Builder(this);
		
		storeList = Waiter.getEmptyList();
	}
	
	
	/**
	 * 设置监听
	 */
	private void setUpListener(){
		//刷新监听
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() { 
			public void onRefresh() { 
				//刷新收藏列表
				refreshFavouriteList();
			}
		});
		
		//获取更多的监听
		listView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener(){
			
			public void getMoreList() {
				getMoreFavouriteList();
			}
		});
		
		//返回按钮事件
		leftButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				MyFavouriteStoreActivity.this.finish();
			}
			
		});
	}

	
	/**
	 * 设置顶部view
	 */
	private void setTopView()
	{
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("我的收藏");
	}
	
	/**
	 * 获取收藏的店铺列表
	 */
	private void getFavoutireListData()
	{
		//显示加载进度
		rightLoadBar.setVisibility(View.VISIBLE);
		/*
		 * 异步获取收藏店铺列表
		 */
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){
			
			// Runs off the main thread; it reads page and listCount as they are when the task
			// starts.
			protected Integer doInBackground(Void... params) {
				//获取列表
				PagingVO vo = new PagingVO();
				vo.pageIndex = MyFavouriteStoreActivity.this.page;
				vo.count = MyFavouriteStoreActivity.this.listCount;
				return StoreService.getInstance().getFavoriteStores(vo, MyFavouriteStoreActivity.this, MyFavouriteStoreActivity.this.getApplication());
			}
			
			protected void onPostExecute(Integer flag) {
				
				//隐藏加载进度
				MyFavouriteStoreActivity.this.rightLoadBar.setVisibility(View.GONE);
				// Both completion calls are made because this one task serves both refresh and
				// get-more.
				MyFavouriteStoreActivity.this.listView.onRefreshComplete();
				MyFavouriteStoreActivity.this.listView.onGetMoreComplete();
				
				//取值成功
				if(flag != null && flag == 0){
					
					//列表数量
					MyFavouriteStoreActivity.this.listCount = StoreMain.getFavoriteStoreListCount();
					
					//取列表值
					List<StoreMain> addList = StoreMain.getFavoriteStoreList();
										
					//清空列表值
					StoreMain.setFavoriteStoreList(null);
					
					if(addList != null && addList.size() > 0)
					{
						//加入已有的list
						MyFavouriteStoreActivity.this.storeList.addAll(addList);
						
						MyFavouriteStoreActivity.this.listAdapter.list = MyFavouriteStoreActivity.this.storeList;
						MyFavouriteStoreActivity.this.listAdapter.notifyDataSetChanged();
						
						//判断能否GetMore
						if(MyFavouriteStoreActivity.this.listAdapter.list != null
								&& MyFavouriteStoreActivity.this.listAdapter.list.size() < MyFavouriteStoreActivity.this.listCount)
						{
							if(!MyFavouriteStoreActivity.this.listView.isGetMoreable)
							{
								MyFavouriteStoreActivity.this.listView.isGetMoreable = true;
							}
						}
						else 
						{
							if(MyFavouriteStoreActivity.this.listView.isGetMoreable)
							{
								MyFavouriteStoreActivity.this.listView.isGetMoreable = false;
							}
						}
						
					}
					//没有更多
					else 
					{
						//回退page
						MyFavouriteStoreActivity.this.rollbackPage();
					}
				}
				//失败
				else 
				{
					//回退page
					MyFavouriteStoreActivity.this.rollbackPage();
					
					//获取错误信息
					if(StoreService.errorMessage != null)
					{
						// A message from the service is shown first; otherwise the network check
						// picks between the no-network and general error toasts.
						Toast.makeText(MyFavouriteStoreActivity.this, StoreService.errorMessage, Toast.LENGTH_LONG).show();
					}
					else 
					{
						if(!Waiter.netWorkAvailable(MyFavouriteStoreActivity.this))
						{
							Toast.makeText(MyFavouriteStoreActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
						}
						else 
						{
							Toast.makeText(MyFavouriteStoreActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
		};
		task.execute();
	}
	
	/**
	 * 刷新收藏列表
	 */
	private void refreshFavouriteList()
	{
		// Resets paging and empties the list before the fetch, so the old items vanish while page
		// 1 loads.
		this.page = 1;
		this.listCount = 0;
		this.listView.isGetMoreable = false;
		this.storeList = Waiter.getEmptyList();
		this.listAdapter.list = this.storeList;
		this.listAdapter.notifyDataSetChanged();
		
		//清空静态列表用的值
		StoreMain.setFavoriteStoreListCount(null);
				
		this.getFavoutireListData();
	}
	
	/**
	 * 获取更多的列表
	 */
	private void getMoreFavouriteList()
	{
		// The page is advanced before the fetch; rollbackPage undoes this when the fetch fails or
		// returns nothing.
		this.page++;
		
		this.getFavoutireListData();
	}
	
	/**
	 * 失败时page回退到之前的位置
	 */
	private void rollbackPage()
	{
		// Page 1 is never rolled back. e.g. page 3 failing goes back to 2, and if all items are
		// already loaded, as with 20 of 20, a "no more" toast is shown.
		if(this.page > 1)
		{
			this.page--;
			
			if(this.storeList != null && this.storeList.size() != this.listCount)
			{
				this.storeList.size();
			}
			else 
			{
				Toast.makeText(MyFavouriteStoreActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
