/*
 * Shows store search results in a pull-to-refresh list that loads further pages on demand.
 * onCreate takes the first page and the total count from StoreMain's static search fields, clears
 * the list field, and wires refresh and load-more to getSearchStoreList. That task sends the
 * current page and count with the search VO to StoreService. On result 0 it reads the new rows
 * from the same static fields, replacing the list for page 1 and appending otherwise. page, count
 * and pageBeforeRefresh are shared by these steps, and rollbackPage undoes a page advance when a
 * fetch brings nothing or fails.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreListAdapter;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.SearchStoreVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.List;

public class SearchStoreResultActivity extends Activity {

	private RefreshListView listView;
	private StoreListAdapter storeListAdapter;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;

	private SearchStoreVO searchStoreVO;

	private List<StoreMain> storeList;

	/**
	 * page is the 1-based index of the last page requested, and count is the total number of
	 * results the service reported; their comparison with the shown rows decides whether load-more
	 * stays enabled.
	 */
	private int page = 1;
	private int count = 0;
	/**
	 * Page that was in effect before the latest refresh, restored by rollbackPage when the refresh
	 * brings no rows.
	 */
	private int pageBeforeRefresh = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_store_result);

		searchStoreVO = (SearchStoreVO) this.getIntent().getSerializableExtra("search_store_vo");
		storeList = StoreMain.getSearchStoreList();
		// The static list is cleared right after it is read, so the same rows are not taken again
		// as a new page by getSearchStoreList.
		StoreMain.setSearchStoreList(null);
		this.count = StoreMain.getSearchStoreListCount();

		setUpView();
		setViewData();
		setUpListener();
		
		setTopView();

		
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/searchResultView/searchText/" + searchStoreVO.queryStr);

	}

	private void setUpView() {
		listView = (RefreshListView) findViewById(R.id.search_store_result_listview);
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setTitle(R.string.warm_tips_lable);
		storeListAdapter = new StoreListAdapter(this, null, imageLoader, listView, alertDialog, false, 2, this, this.getApplication());

		View topView = findViewById(R.id.search_store_result_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
	}

	private void setViewData() {
		listView.setAdapter(storeListAdapter);
		storeListAdapter.list = this.storeList;
		storeListAdapter.notifyDataSetChanged();
		
		// Load-more is switched on only when some rows are shown and fewer than the total; 20 of
		// 55 enables it, while 55 of 55 leaves it as it was.
		if (this.storeList!=null && this.storeList.size()>0 && this.storeList.size()<this.count && !listView.isGetMoreable) {
			listView.isGetMoreable = true;
		}
	}

	private void setUpListener() {
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshSearchStoreList();
			}
		});
		listView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
			public void getMoreList() {
				getMoreForSearchStore();
			}
		});

	}

	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("查询结果");

		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * A refresh starts again from page 1 with count 0. The list is replaced when the first page
	 * arrives, and later pages are appended to it.
	 */
	private void refreshSearchStoreList() {
		// The current page is kept so that rollbackPage can go back to it if the refresh returns
		// nothing.
		pageBeforeRefresh = page;
		page = 1;
		this.count = 0;
		StoreMain.setSearchStoreList(null);
		getSearchStoreList();
	}

	private void getMoreForSearchStore() {
		page = page + 1;
		getSearchStoreList();
	}

	private void getSearchStoreList() {
		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				// count and page are copied into the shared VO on the worker thread just before
				// the call, so each request carries the values current at that moment.
				searchStoreVO.count = count;
				searchStoreVO.pageIndex = page;
				return StoreService.getInstance().searchStore(searchStoreVO, SearchStoreResultActivity.this, getApplication());
			}

			protected void onPostExecute(Integer result) {
				listView.onRefreshComplete();
				listView.onGetMoreComplete();
				// Only a result of 0 counts as success; null or any other value goes to the error
				// branch.
				if (result != null && result.intValue() == 0) {
					count = StoreMain.getSearchStoreListCount();
					List<StoreMain> addList = StoreMain.getSearchStoreList();
					StoreMain.setSearchStoreList(null);
					if (addList != null && addList.size() > 0) {
						// Page 1 means a refresh, so the shown rows are replaced instead of
						// extended.
						if (page == 1) {
							storeList = Waiter.getEmptyList();
						}
						storeList.addAll(addList);
						storeListAdapter.list = storeList;
						storeListAdapter.notifyDataSetChanged();
						// With 40 of 55 rows shown load-more stays on; at 55 of 55 it is turned
						// off.
						if (storeListAdapter.list!=null && storeListAdapter.list.size()<count) {
							if (!listView.isGetMoreable) {
								listView.isGetMoreable = true;
							}
						} else {
							if (listView.isGetMoreable) {
								listView.isGetMoreable = false;
							}
						}

					} else {
						rollbackPage();
					}
				} else {
					rollbackPage();
					// Error text is chosen in order: the service's message, then a no-network
					// notice, then a generic error.
					if (StoreService.errorMessage != null) {
						Toast.makeText(SearchStoreResultActivity.this, StoreService.errorMessage, Toast.LENGTH_LONG).show();
					} else {
						if (!Waiter.netWorkAvailable(SearchStoreResultActivity.this)) {
							Toast.makeText(SearchStoreResultActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SearchStoreResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * When a load-more fails (page above 1), page steps back so the next attempt asks for the same
	 * page, and a toast says whether all rows are shown or more remain. For example, page 3
	 * failing with 40 of 55 rows shown sets page to 2 and shows empty_more_data.
	 */
	private void rollbackPage() {
		if (page > 1) {
			this.page = page - 1;

			if (storeList == null || storeList.size() == this.count) {
				Toast.makeText(SearchStoreResultActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
			} else if (storeList.size() < this.count) {
				Toast.makeText(SearchStoreResultActivity.this, R.string.empty_more_data, Toast.LENGTH_SHORT).show();
			}
		} else {
			// A refresh that brought nothing keeps the rows shown, so load-more goes on after them.
			this.page = pageBeforeRefresh;
		}
	}
}
