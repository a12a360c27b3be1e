/*
 * Shows one stored-value card's face image, name, number, balance or remaining uses and validity,
 * then lists its usage records fetched page by page from the server. onCreate reads the card from
 * the intent extra "store_card", takes its first detail entry, looks up views, wires the buttons,
 * fills the header and starts the first query. searchRecording runs the service call in an
 * AsyncTask and, back on the UI thread, adds the returned page to the adapter's list and shows or
 * hides the "load more" footer by comparing the list size with the server's total. The fields
 * pageIndex and count are shared by refresh, load-more and the task: refresh resets both and
 * clears the list, and load-more advances pageIndex, before each query.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreCardUseRecordingListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.StoreCardUseRecord;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.vo.StoreCardUseRecordVO;

import java.util.ArrayList;

/**
 * 卡余额、消费记录页面
 */
public class MyStoreCardUseRecordActivity extends Activity {

	/** 我的储值卡对象 */
	private StoreCard storeCard;
	/** 我的储值卡对象中的一个子对象（因为用户拥有的每张储值卡可能都会对应一些页面显示的内容，所以，这要及时获取到，之后写入到页面上） */
	private StoreCard.StoreCardDetail cardDetail;
	
	/** 标记当前消费记录页面的页数（从1开始） */
	private int pageIndex = 1;
	
	/** 消费记录总条数（由服务器返回） */
	private int count = 0;
	
	/** 标记单次获取的消费记录的条数 */
	private int pageSize = 20;
	
	/** 显示当前储值卡的卡面大图 */
	private ImageView cardImageView;
	/** 展示储值卡的卡名称 */
	private TextView cardNameView;
	/** 展示储值卡的卡号 */
	private TextView cardNoView;
	/** 该储值卡的初始金额A */
	private TextView initMoneyView;
	/** 该储值卡的剩余金额B */
	private TextView remainMoneyView;
	/** 该储值卡的初次次数（只有按次消费的储值卡才有这个字段值） */
	private TextView initTimesView;
	/** 该储值卡的剩余次数（只有按次消费的储值卡才有这个字段值） */
	private TextView remainTimesView;
	/** 展示储值卡的最后期限 */
	private TextView deadlineView;
	/** 消费记录列表上的标签之“金额”，（如果该储值卡不是按金额消费的储值卡，则隐藏） */
	private TextView moneyLabelView;
	/** 显示储值卡消费流水的列表 */
	private ListView recordingListView;
	/** 储值卡消费流水列表的底部（“加载更多”）布局组件 */
	private LinearLayout getMoreFooterLayout;
	/** “加载更多”的进度条（底部进度条样式） */
	private ProgressBar getMoreFooterProgress;
	/** “加载更多”的文本提示语 */
	private TextView getMoreFooterTextView;
	/** 列表适配器 */
	private StoreCardUseRecordingListAdapter recordListAdapter;
	
	/** 展示用标准“加载中”对话框 */
	private ProgressDialog progress;
	
	/** 顶部左侧button（在本页面上作返回钮用） */
	private Button leftButton;
	/** 顶部右侧button（在本页面上作刷新钮用） */
	private Button rightButton;
	/** 顶部标题 */
	private TextView topText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecard_use_record);
		// 获取上一个页面传过来的intent对象
		storeCard = (StoreCard) getIntent().getSerializableExtra("store_card");
		// 从中拿出标记消费记录用参数
		if (storeCard != null) {
			// Only the first detail entry is used; when the list is null or empty cardDetail stays
			// null, so setViewData fills nothing and the query is sent without a card id.
			ArrayList<StoreCard.StoreCardDetail> detailList = storeCard.getStoreCardDetailList();
			if (detailList != null && detailList.size() > 0) {
				cardDetail = detailList.get(0);
			}
		} else {
			// Without a card extra the user sees an error toast and the activity is asked to
			// finish.
			Toast.makeText(this, R.string.intent_error, Toast.LENGTH_SHORT).show();
			finish();
		}
		// The order matters: setUpListener and setViewData use the view fields that setUpView
		// assigns.
		setUpView();
		setUpListener();
		setViewData();
		// 根据给定的参数，从服务器上查询该储值卡的消费记录
		searchRecording();
	}
	
	/**
	 * 根据页面id获取必要的对象实例
	 */
	private void setUpView() {
		cardImageView = (ImageView) findViewById(R.id.storecard_use_record_cardimage);	
		cardNameView = (TextView) findViewById(R.id.storecard_use_record_cardname);
		cardNoView = (TextView) findViewById(R.id.storecard_use_record_cardno);
		initMoneyView = (TextView) findViewById(R.id.storecard_use_record_initmoney);
		remainMoneyView = (TextView) findViewById(R.id.storecard_use_record_remainmoney);
		initTimesView = (TextView) findViewById(R.id.storecard_use_record_inittimes);
		remainTimesView = (TextView) findViewById(R.id.storecard_use_record_remaintimes);
		deadlineView = (TextView) findViewById(R.id.storecard_use_record_deadline);
		moneyLabelView = (TextView) findViewById(R.id.storecard_use_record_listlabel_money);
		recordingListView = (ListView) findViewById(R.id.storecard_use_record_recordinglist);
		
		// The adapter starts with a null list; onPostExecute treats null as "no page loaded yet"
		// and replaces it with the first page.
		recordListAdapter = new StoreCardUseRecordingListAdapter(this, null);
		getMoreFooterLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_more_border, null);
		getMoreFooterProgress = (ProgressBar) getMoreFooterLayout.findViewById(R.id.footer_more_border_progressBar);
		getMoreFooterTextView = (TextView) getMoreFooterLayout.findViewById(R.id.footer_more_border_desc);
		getMoreFooterLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 加载更多消费记录
				getMoreUseRecordingList();
			}
		});
		// The footer is added before setAdapter, which older Android versions require for footer
		// views, and stays hidden until a query shows that more records exist than are loaded.
		recordingListView.addFooterView(getMoreFooterLayout);
		getMoreFooterLayout.setVisibility(View.GONE); 
		recordingListView.setAdapter(recordListAdapter);
		
		View topView = findViewById(R.id.storecard_use_record_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
		setTopView();
		
		// The dialog can be dismissed with the back key but not by touching outside it.
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(R.string.loading);
		progress.setMessage(getString(R.string.please_wait));
	}
	
	/**
	 * 设置顶部区域（比如：顶部按钮等）
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.refresh);
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss);
		topText.setText(R.string.storecard_use_record);
	}
	
	/**
	 * 添加按钮监听
	 */
	private void setUpListener() {
		// Back closes the page; the right button reloads the record list from page 1.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 刷新当前储值卡的消费记录列表
				refreshUseRecordingList();
			}
		});
	}
	
	/**
	 * 根据被选中的储值卡，显示页面数据
	 * （包括显示：卡定制图、卡名称、卡号、初始金额、剩余金额、卡定制的使用期限）
	 */
	private void setViewData() {
		if (storeCard != null && cardDetail != null) {
			// 卡定制图
			String url = storeCard.getGoodsImg();
			// A null or blank image path skips image loading and leaves the layout's default
			// image.
			if (url != null && !"".equals(url.trim())) {
				// 拼接完整路径（URL）
				url += "_90.jpg";
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// A non-null return value is set directly below; the callback also sets any
				// non-null drawable it receives, which covers the case where the image only
				// arrives later.
				Drawable cachedDraw = asyncImageLoader.loadDrawableForRoundAndBorder(url, cardImageView, 5, 
						new AsyncImageLoader.ImageCallback() {
							// 请参见实现：如果第一次加载url时下面方法会执行
							public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
				});
				if (cachedDraw != null) {
					cardImageView.setImageDrawable(cachedDraw);
				}
			}
			// 卡名称
			cardNameView.setText(storeCard.getCardName());
			// 卡号
			cardNoView.setText(cardDetail.getCardNo());
			// One buffer variable is rebuilt for each label: prefix text, then the value, then the
			// unit text.
			StringBuffer result = null;
			if (storeCard.getCardType() != null) {
				// Card type 0 hides all amount and count views, 1 shows initial and remaining
				// money, 2 shows initial and remaining uses; a null or other type leaves these
				// views as the layout defines them. For type 2 with initial 10 and remaining 3,
				// the two labels read init_times + "10" + unit_times and remain_times + "3" +
				// unit_times.
				switch (storeCard.getCardType()) {
				case 0:
					// 不需要显示任何与金额和消费次数有关的内容
					initMoneyView.setVisibility(View.GONE);
					remainMoneyView.setVisibility(View.GONE);
					initTimesView.setVisibility(View.GONE);
					remainTimesView.setVisibility(View.GONE);
					// INVISIBLE rather than GONE keeps the label's space, so the list header
					// columns stay aligned.
					moneyLabelView.setVisibility(View.INVISIBLE);
					break;
				case 1:
					// 显示初始金额和剩余金额
					initMoneyView.setVisibility(View.VISIBLE);
					remainMoneyView.setVisibility(View.VISIBLE);
					// 初始金额A元
					result = new StringBuffer(getString(R.string.init_money));
					result.append(AppTools.formatMoneyFloat(storeCard.getInitMoney())).append(getString(R.string.yuan));
					initMoneyView.setText(result.toString());
					// 剩余金额B元
					result = new StringBuffer(getString(R.string.remain_money));
					result.append(AppTools.formatMoneyFloat(cardDetail.getRemainMoney())).append(getString(R.string.yuan));
					remainMoneyView.setText(result.toString());
					// 隐藏初始次数和剩余次数
					initTimesView.setVisibility(View.GONE);
					remainTimesView.setVisibility(View.GONE);
					// 显示列表标签之金额相关项
					moneyLabelView.setVisibility(View.VISIBLE);
					break;
				case 2:
					// 隐藏初始金额和剩余金额
					initMoneyView.setVisibility(View.GONE);
					remainMoneyView.setVisibility(View.GONE);
					// 显示初始次数和剩余次数
					initTimesView.setVisibility(View.VISIBLE);
					remainTimesView.setVisibility(View.VISIBLE);
					// 初次次数M次
					result = new StringBuffer(getString(R.string.init_times));
					result.append(storeCard.getInitCount()).append(getString(R.string.unit_times));
					initTimesView.setText(result.toString());
					// 剩余次数N次
					result = new StringBuffer(getString(R.string.remain_times));
					result.append(cardDetail.getRemainCount()).append(getString(R.string.unit_times));
					remainTimesView.setText(result.toString());
					// 隐藏列表标签之金额相关项
					moneyLabelView.setVisibility(View.INVISIBLE);
					break;
				}
			}
			// 使用期限
			result = new StringBuffer(getString(R.string.useful_life));
			// The validity line is filled for every card type.
			result.append(cardDetail.getDateTypeDesc());
			deadlineView.setText(result.toString());
		}
	}
	
	/**
	 * 根据给定的参数，从服务器上查询该储值卡的消费记录
	 */
	private void searchRecording() {
		// The dialog is not shown once the activity is finishing, since its window may no longer
		// be usable.
		if (progress != null && this != null && !this.isFinishing()) {
			progress.show();
		}
		// doInBackground reads pageIndex, count and pageSize when it runs, so the values set by
		// refresh or load-more just before this call are the ones sent.
		new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... arg0) {
            	StoreCardUseRecordVO vo = new StoreCardUseRecordVO();
            	// 本次查询的卡主键
            	if (cardDetail != null) {
            		// With no detail entry the card id stays unset in the request; sort field and
            		// order are sent as null.
            		vo.cardId = cardDetail.getId();
            	}
            	// 本次查询的页数
            	vo.pageIndex = String.valueOf(pageIndex);
            	// 总条数（第一次查询时服务器端会返回）
            	vo.count = String.valueOf(count);
            	// 单次获取条数
            	vo.pageSize = String.valueOf(pageSize);
            	// 排序字段
            	vo.orderBy = null;
            	// 排序方式
            	vo.descOrAsc = null;
                // 以存储卡id为参数，查询该储值卡的消费记录信息
            	return EticketService.getInstance().getStoreCardUseRecording(MyStoreCardUseRecordActivity.this, getApplication(), vo);
            }
 
            // onPostExecute runs on the UI thread, so it can touch views and the adapter list
            // directly.
            protected void onPostExecute(Integer result) {
            	// 取消“等待”进度条
        		if (progress != null && MyStoreCardUseRecordActivity.this != null
        				&& !MyStoreCardUseRecordActivity.this.isFinishing()) {
        			progress.dismiss();
        		}
        		// 取消"加载"视图
        		endGetMoreChangeView();
        		// Only a result of 0 counts; the total and the new rows are then read from static
        		// fields on StoreCardUseRecord that the service call fills.
        		if (result != null && result.intValue() == 0) {
        			// 总条数（总数据量）
        			count = StoreCardUseRecord.getRecordCount();
        			// A null list counts as a failed query and rolls the page number back like an
        			// error result does.
        			ArrayList<StoreCardUseRecord> addList = StoreCardUseRecord.getRecordList();
        			if (addList != null) {
        				// 添加新获取的消费记录（之前已获取的容器在recordListAdapter中）
            			// 如果是第一次查询消费记录
        				if (recordListAdapter.useRecordList == null) {
        					// The list is null at start and after a refresh, so the first page
        					// replaces it and later pages append. It is a copy: the next parse
        					// clears and refills the shared static list.
        					recordListAdapter.useRecordList = new ArrayList<StoreCardUseRecord>(addList);
        				} else {
        					// Later pages are appended to the copy held by the adapter, keeping
        					// earlier rows.
        					recordListAdapter.useRecordList.addAll(addList);
        				}
            			// 重新装载消费记录列表
            			recordListAdapter.notifyDataSetChanged();
            			// With a total of 45 and pageSize 20, the list holds 20 after page 1 and
            			// 40 after page 2, so the footer stays visible; after page 3 it holds 45,
            			// which is not below 45, so the footer is hidden.
            			if (recordListAdapter.useRecordList != null && recordListAdapter.useRecordList.size() < count) {
    						// 有后续数据，直接使“加载更多”处于可用状态
            				getMoreFooterLayout.setVisibility(View.VISIBLE);
    						getMoreFooterTextView.setVisibility(View.VISIBLE);
     					} else {
     						// 没有后续数据，隐藏“加载更多”布局
     						getMoreFooterTextView.setVisibility(View.GONE);
    						getMoreFooterLayout.setVisibility(View.GONE);    						
     					}
        			} else {
        				// No message is shown here; the page number just steps back so the next
        				// "load more" asks for the same page again.
        				rollBackPage();
        			}
        		} else {
        			// A non-zero or null result also rolls the page back, without a message.
        			rollBackPage();
        		}
            }
            
        }.execute();
	}
	
	/**
	 * “刷新”指定储值卡的消费流水列表
	 */
	private void refreshUseRecordingList() {
		// 初始化容器和指引变量
		pageIndex = 1;
		// count goes back to 0 and the list to null, so the next response replaces the list and
		// sets the total afresh.
		count = 0;
		// 清空已获取的消费记录
		recordListAdapter.useRecordList = null;
		// 重新装载消费记录列表
		recordListAdapter.notifyDataSetChanged();
		// notifyDataSetChanged above empties the visible list before the new query starts.
		searchRecording();
	}
	
	/**
	 * 获取指定储值卡的更多消费信息（在现有的消费流水列表后添加新的数据）
	 */
	private void getMoreUseRecordingList() {
		// 标记本次查询的页数
		pageIndex++;
		// The footer shows its loading state until onPostExecute calls endGetMoreChangeView,
		// whether the query succeeds or fails.
		startGetMoreChangeView();
		// 使用传参pageIndex重新查询服务器——从服务器上重新获取数据（根据cardId查询）
		searchRecording();
	}
	
	/**
	 * 一旦查询发生异常，退回上一次页数（以便重新查询）
	 */
	private void rollBackPage() {
		// The page number never drops below 1, so a failed first-page query leaves it at 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
	}
	
	/**
	 * 开始加载变化
	 */
	private void startGetMoreChangeView() {
		getMoreFooterProgress.setVisibility(View.VISIBLE);
		getMoreFooterTextView.setText(R.string.loading);
	}

	/**
	 * 结束加载变化
	 */
	private void endGetMoreChangeView() {
		getMoreFooterProgress.setVisibility(View.GONE);
		getMoreFooterTextView.setText(R.string.more);
	}
	
}
