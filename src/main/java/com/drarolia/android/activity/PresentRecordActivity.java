/*
 * Shows the user's gift records in a pull-to-refresh list. onCreate builds the views around an
 * empty list, starts the first load and then sets listeners. Each load runs the service call in an
 * AsyncTask; on result 0 the list read from PresentRecord is handed to the adapter, otherwise the
 * user sees the service's error message, a no-network notice or a generic error, checked in that
 * order. While a load runs, the top-right progress bar and the list's refresh header are both
 * shown.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.PresentRecordAdapter;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.PresentRecord;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.widget.RefreshListView;

import java.util.List;

/**
 * 赠送记录界面
 * 
 */
public class PresentRecordActivity extends Activity {

	private RefreshListView listView;
	private List<PresentRecord> recordList;
	private PresentRecordAdapter adapter;

	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private ProgressBar rightProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_record);
		setUpView();
		// 获取赠送记录数据
		refreshRecordList();
		setUpListener();
	}

	/********************************************************** Private **********************************************************/
	/**
	 * 设置页面视图
	 */
	private void setUpView() {
		// 查找界面组件
		listView = (RefreshListView) findViewById(R.id.present_record_listview);
		View topView = findViewById(R.id.present_record_top);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
		rightProgressBar = (ProgressBar) topView.findViewById(R.id.top_progressBar_right);
		setTopView();
		// 设置列表适配器
		recordList = Waiter.getEmptyList();
		adapter = new PresentRecordAdapter(this, recordList, this, getApplication());
		listView.setAdapter(adapter);
	}

	/**
	 * 设置顶部区域（比如：顶部按钮等）
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		// The right button stays hidden; its place shows the progress bar during loads.
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("赠送记录");
	}

	/**
	 * 设置监听
	 */
	private void setUpListener() {
		// listview下拉刷新
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			// A pull on the list runs the same reload as the first load in onCreate.
			public void onRefresh() {
				refreshRecordList();
			}
		});

		// 返回按钮
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/********************************************************** Public ***********************************************************/
	/**
	 * 刷新赠送记录
	 */
	public void refreshRecordList() {
		// Only the activity's field is reset here; the adapter keeps showing its old list until a
		// successful load replaces adapter.list.
		recordList = Waiter.getEmptyList();
		getRecordList();
	}

	/**
	 * 获取赠送记录
	 */
	private void getRecordList() {
		startLoading();
		
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the UI thread and returns a status code; onPostExecute treats only 0 as
				// success.
				return EticketService.getInstance().getPresentRecordList(PresentRecordActivity.this, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				
				// The records come from PresentRecord's static list and are assigned to
				// adapter.list directly, so the adapter shares that list object.
				if (result != null && result.intValue() == 0) {
					recordList = PresentRecord.getRecordList();
					adapter.list = recordList;
					adapter.notifyDataSetChanged();
				} else if(EticketService.errorMessage != null) {
					Toast.makeText(PresentRecordActivity.this, EticketService.errorMessage, Toast.LENGTH_LONG).show();
				} else if (!Waiter.netWorkAvailable(PresentRecordActivity.this)) {
					Toast.makeText(PresentRecordActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PresentRecordActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}
	
	private void startLoading() {
		// 右上角刷新
		rightProgressBar.setVisibility(View.VISIBLE);
		// Loading also shows the list's refresh header, so a load started from onCreate looks like
		// a pull.
		listView.startRefresh();
	}
	
	private void completeLoading() {
		// 右上角刷新
		rightProgressBar.setVisibility(View.GONE);
		// listview下拉刷新
		listView.onRefreshComplete();
	}

}
