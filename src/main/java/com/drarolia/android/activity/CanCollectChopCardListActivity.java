/*
 * onCreate reads the e-ticket ids and the chop card list from the starting intent before it calls
 * setUpView, because the adapter receives both, along with the list view and this activity, when
 * it is built. No data is fetched here: the list shows only what the intent carried, and the back
 * button just finishes the page.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.CanCollectChopCardListAdapter;
import com.drarolia.android.entity.ChopCard;

import java.util.ArrayList;

/**
 * 使用电子票后可以集章的集章卡列表: opened when more than one chop card can take stamps from the
 * used e-tickets. A row's collect button opens CollectChopCardDetailActivity and closes this page.
 */
public class CanCollectChopCardListActivity extends Activity {
	
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	private ListView listView;
	
	/**
	 * From the long array extra "eticketIds". It is null when the extra is absent, and it is
	 * handed to the adapter unchanged.
	 */
	private long[] eticketIds;
	private ArrayList<ChopCard> chopCardList;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.can_collect_chopcard_list);
		
		Intent intent = getIntent();
		eticketIds = intent.getLongArrayExtra("eticketIds");
		// The cast is unchecked, hence the annotation on onCreate. Only the ArrayList part is
		// checked at run time, so a wrong element type would surface later, where a ChopCard is
		// read.
		chopCardList = (ArrayList<ChopCard>)intent.getSerializableExtra("chop_card_list");
		
		setUpView();
	}
	
	/**
	 * 界面初始化
	 */
	private void setUpView() {
		View topView = findViewById(R.id.can_collect_chopcard_list_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.can_collect_chopcard_list_tips);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.can_collect_chopcard_list_listview);
		listView.setAdapter(new CanCollectChopCardListAdapter(this, chopCardList, listView, eticketIds, this));
	}
}
