/*
 * Shows the details of one gift record passed in the intent extra "present_record": product name
 * with its type, number of tickets, merchant, time, recipient and message. onCreate looks up the
 * views, fills them from the record and then sets the back listener. When the extra is missing,
 * the text views keep their layout contents, but the top bar is still set up because setViewData
 * configures it outside the record check.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.entity.PresentRecord;

/**
 * 赠送详情
 */
public class PresentRecordDetailActivity extends Activity {

	// views
	/** 产品名称(TextView) */
	private TextView productNameView;
	/** 赠送张数(TextView) */
	private TextView eticketsNumView;
	/** 商户名称(TextView) */
	private TextView brandNameView;
	/** 赠送时间(TextView) */
	private TextView presentDateView;
	/** 收件人(TextView) */
	private TextView receiverView;
	/** 赠送寄语(TextView) */
	private TextView presentWordsView;

	/** 顶部左侧button（在本页面上作返回钮用）(Button) */
	private Button leftButton;
	/** 顶部右侧button（在本页面上隐藏）(Button) */
	private Button rightButton;
	/** 顶部标题(TextView) */
	private TextView topText;

	// data
	/** 赠送记录展示对象(PresentRecord) */
	private PresentRecord record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_record_detail);
		// 获取上一个页面传过来的intent对象
		record = (PresentRecord) getIntent().getSerializableExtra("present_record");

		// 设置界面
		setUpView();
		// setViewData needs the views from setUpView, so the two calls must stay in this order.
		setViewData();

		// 设置监听
		setUpListener();
	}

	/********************************************************** Private ***********************************************************/
	private void setUpView() {
		productNameView = (TextView) this.findViewById(R.id.present_record_detail_productname);
		eticketsNumView = (TextView) this.findViewById(R.id.present_record_detail_etickets_num);
		brandNameView = (TextView) this.findViewById(R.id.present_record_detail_brandname);
		presentDateView = (TextView) this.findViewById(R.id.present_record_detail_present_date);
		receiverView = (TextView) this.findViewById(R.id.present_record_detail_receiver);
		presentWordsView = (TextView) this.findViewById(R.id.present_record_detail_advice);

		View topView = findViewById(R.id.present_record_detail_top);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
	}

	private void setViewData() {
		// Every record field below is written only when a record was passed in.
		if (record != null) {
			// 产品名称
			StringBuffer pNameStr = new StringBuffer();
			pNameStr.append(record.getProductName());
			// 产品类型
			if (record.getProductType() != null && !"".equals(record.getProductType().trim())) {
				// A product "Coffee" with type "Large" shows as "Coffee(Large)"; a null or blank
				// type adds nothing.
				pNameStr.append("(" + record.getProductType() + ")");
			}
			productNameView.setText(pNameStr);

			// 赠送张数（example：“1张”）(TextView)
			if (record.getNum() != null) {
				// A count of 3 shows "3张"; a null count leaves the view's layout text.
				eticketsNumView.setText(record.getNum() + "张");
			}

			// 商户名称
			brandNameView.setText(record.getBrandName());

			// 赠送时间
			presentDateView.setText(AppTools.timestamp2StringForDate(record.getTime()));

			// 收件人(TextView)
			receiverView.setText(record.getRecipient());

			// 赠送寄语(TextView)
			if (record.getPresentWords() != null && !"".equals(record.getPresentWords().trim())) {
				// A null or blank message leaves the view's layout text.
				presentWordsView.setText(record.getPresentWords());
			}
		}

		// 设置顶端
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("赠送记录");

	}

	private void setUpListener() {
		// Back simply closes the page.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
