/*
 * Screen where the user picks how many units of one e-ticket to merge and then submits the merge.
 * The e-ticket arrives as a serializable intent extra. The size of its detail list is the upper
 * bound, and 2 the lower bound, of the count shown in a label. Minus and plus buttons step that
 * label and swap their icons to show a disabled state at each bound. The merge button reads the
 * label, builds an EticketMergeVO and calls EticketService off the main thread. On success it
 * flags MyEticketActivity and StorePocketActivity to reload, and it closes once the user
 * acknowledges.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.vo.EticketMergeVO;

public class EticketMergeActivity extends Activity{
	private static final int MIN_MERGE = 2;//最小合并数量
	/**
	 * Number of entries in the e-ticket's detail list, set in initialize; the plus button stops at
	 * this value.
	 */
	private int maxMerge;//最大合并数量，总数量
	
	private ImageView minusImageView;
	private ImageView plusImageView;
	private Button mergeButton;
	private TextView eticketNameTextView;
	private TextView eticketTotalTextView;
	private TextView eticketMergeNumTextView;
	
	private Eticket eticket;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.eticket_merge);
		initialize();
	}
	
	private void initialize(){
		this.findViewById(R.id.top_button_right).setVisibility(View.INVISIBLE);
		Button backButton = (Button) findViewById(R.id.top_button_left);
		backButton.setBackgroundResource(R.drawable.btn_back_selector);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(getBackClick());
		
		TextView topTitle = (TextView) this.findViewById(R.id.top_title);
		topTitle.setText(getString(R.string.eticket_merge));
		
		minusImageView = (ImageView) this.findViewById(R.id.eticket_merge_minus_image_view);
		plusImageView = (ImageView) this.findViewById(R.id.eticket_merge_plus_image_view);
		mergeButton = (Button) this.findViewById(R.id.eticket_merge_merge_button);
		eticketNameTextView = (TextView) this.findViewById(R.id.eticket_merge_name_text_view);
		eticketTotalTextView = (TextView) this.findViewById(R.id.eticket_merge_total_text_view);
		eticketMergeNumTextView = (TextView) this.findViewById(R.id.eticket_merge_merge_num_text_view);
		
		// The extra keyed "eticket" must be present, since the next line dereferences it directly.
		eticket = (Eticket)this.getIntent().getSerializableExtra("eticket");
		maxMerge = eticket.getDetailList().size();//可合并的总数量
		
		eticketTotalTextView.setText(String.valueOf(maxMerge));
		eticketNameTextView.setText(eticket.getEticketName());//电子券名称
		// The count starts at the minimum of 2; it exists only as the label's text, and every
		// handler parses it back from there.
		eticketMergeNumTextView.setText(String.valueOf(MIN_MERGE));//初始化合并数量
		
		mergeButton.setOnClickListener(getMergeClick());
		minusImageView.setOnClickListener(getMinusClick());
		plusImageView.setOnClickListener(getPlusClick());
		setprogressDialog();
	}
	/**
	 * Creates the spinner dialog by showing it with an empty title and message, replaces its
	 * content with a bare ProgressBar, and dismisses it at once so the merge click can show it
	 * later; the back key can cancel it.
	 */
	private void setprogressDialog(){
		progressDialog = ProgressDialog.show(this, "", "", true);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout barLayout = new RelativeLayout(this);
		barLayout.setLayoutParams(barParams);
		ProgressBar pb = new ProgressBar(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pb.setLayoutParams(params);
		barLayout.addView(pb);
		progressDialog.setContentView(barLayout);
		progressDialog.setCancelable(true);
		progressDialog.dismiss();
	}
	
	/**
	 * Runs on the background thread of the merge task. It sends the order, promotion and product
	 * ids plus the chosen count as a string, and returns the service's result code, where 0 means
	 * success.
	 */
	private int doMerge(){
		int num = Integer.valueOf(eticketMergeNumTextView.getText().toString());
		EticketMergeVO mergeVo = new EticketMergeVO();
		mergeVo.setOrderId(eticket.getOrderId());
		mergeVo.setPromotionId(String.valueOf(eticket.getPromotionId()));
		mergeVo.setPromotionProductId(eticket.getPromotionProductId());
		mergeVo.setUnitCount(String.valueOf(num));
		
		EticketService service = EticketService.getInstance();
		return service.mergeEticket(mergeVo, this,getApplication());
	}
	
	//合并事件
	private View.OnClickListener getMergeClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shows the spinner only when it is not already up and the activity is not
				// finishing, which avoids showing it on a closing window.
				if(progressDialog != null && !progressDialog.isShowing() && EticketMergeActivity.this != null && !EticketMergeActivity.this.isFinishing()){
					progressDialog.show();
				}
				// 异步
				new AsyncTask<Void, Void, Integer>(){

					@Override
					protected Integer doInBackground(Void... params) {
						return doMerge();
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						if(progressDialog != null && progressDialog.isShowing() && EticketMergeActivity.this != null && !EticketMergeActivity.this.isFinishing()){
							progressDialog.dismiss();
						}
						// While the activity is closing no dialog can be shown, but a success
						// still sets both refresh flags so the other screens reload.
						if(EticketMergeActivity.this.isFinishing()){
							if (result != null && result == 0) {
								MyEticketActivity.isRefresh = true;
								StorePocketActivity.isRefresh = true;
							}
							return;
						}
						if (result != null && result == 0) {
							
							AlertDialog.Builder alert = new AlertDialog.Builder(EticketMergeActivity.this);
							alert.setTitle(R.string.warm_tips_lable);
							alert.setMessage(EticketMergeActivity.this.getString(R.string.eticket_merge_success));
							// Not cancelable, so the only way out is the button that sets the
							// refresh flags and finishes the activity.
							alert.setCancelable(false);
							alert.setNegativeButton(R.string.I_see, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//设置为true时重新加载数据
									MyEticketActivity.isRefresh = true;
									StorePocketActivity.isRefresh = true;
									EticketMergeActivity.this.finish();
								}
							});
							alert.show();
						} else {
							// Any non-zero or null result shows the service's static error
							// message.
							Waiter.alertErrorMessage(EticketService.errorMessage, EticketMergeActivity.this);
						}
					}
				}.execute();
			}
		};
	}
	
	//减号事件
	private View.OnClickListener getMinusClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example with maxMerge 4: at 4, a minus click re-enables the plus icon and gives
				// 3; at 3 it gives 2 and greys out the minus icon; at 2 the count stays put but
				// the minus icon is set grey again.
				int num = Integer.valueOf(eticketMergeNumTextView.getText().toString());
				if(num > MIN_MERGE){
					if(num == maxMerge){
						plusImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus_selector));
					}
					num-=1;
				}
				if(num == MIN_MERGE){
					minusImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_minus_false));
				}
				eticketMergeNumTextView.setText(String.valueOf(num));
			}
		};
	}
	
	//加号事件
	private View.OnClickListener getPlusClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example with maxMerge 4: at 2, a plus click re-enables the minus icon and gives
				// 3; at 3 it gives 4 and greys out the plus icon; further clicks leave 4. With
				// maxMerge 2 the count never rises, and the first click only greys out the plus
				// icon.
				int num = Integer.valueOf(eticketMergeNumTextView.getText().toString());
				if(num < maxMerge){
					if(num == MIN_MERGE){
						minusImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_minus_selector));
					}
					num+=1;
				}
				if(num == maxMerge){
					plusImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus_false));
				}
				eticketMergeNumTextView.setText(String.valueOf(num));
			}
		};
	}
	
	private View.OnClickListener getBackClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EticketMergeActivity.this.finish();
			}
		};
	}

}
