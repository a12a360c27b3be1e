/*
 * Shows a static about screen whose header has a back button that closes the activity and whose
 * telephone row opens the dialer. initialize wires the shared top bar and that row, and it runs
 * after setContentView has inflated the layout so the findViewById calls find their views.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;

public class AboutActivity extends Activity {  
	
	@Override  
    protected void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.about);
        initialize();
    } 
	
	private RelativeLayout telLayout;
	
	private void initialize() {
		View button_right=findViewById(R.id.top_button_right);
		// INVISIBLE rather than GONE hides the right header button but keeps its space in the bar.
		button_right.setVisibility(View.INVISIBLE);
		
		View button_left=findViewById(R.id.top_button_left);
		((Button)button_left).setBackgroundResource(R.drawable.btn_back_selector);
		((Button)button_left).setText(R.string.back);
		((Button)button_left).setOnClickListener(getBackClick());
		
		TextView top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText(getString(R.string.about_us));
		
		telLayout=(RelativeLayout)findViewById(R.id.about_telephone_layout);
		telLayout.setOnClickListener(getTelphoneClick());
    }
	
	private View.OnClickListener getBackClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		};
	}
	
	private View.OnClickListener getTelphoneClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String phone= getResources().getString(R.string.about_telphone);
				// Numbers shorter than five characters are ignored, so the tap does nothing;
				// "12345" dials tel:12345 through ACTION_DIAL, which opens the dialer without
				// placing the call.
				if (phone != null && phone.length() >= 5) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
				}
			}
		};
	}
}
