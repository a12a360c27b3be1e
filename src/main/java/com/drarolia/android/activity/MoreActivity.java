/*
 * Shows the "more" screen: the installed version name, plus rows that open the about and help
 * screens or check for a newer release. The version check reads the installed name and code on an
 * AsyncTask and asks SystemService for a VersionCheck. That result goes into the version field,
 * which onPostExecute reads on the UI thread. When the result is not the newest, a dialog offers
 * to open the update link through downloadUpdateForExplorer, which reads the same field.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.VersionCheck;
import com.drarolia.android.service.SystemService;

/**
 * "更多"页面
 */
public class MoreActivity extends Activity {
	private RelativeLayout moreVersionLayout;
	private RelativeLayout helpGuideLayout;
	private RelativeLayout aboutUsLayout;
	private TextView topText;
	private Button leftButton;
	private Button rightButton;
	private TextView versionInfoView;
	/**
	 * Holds the last check result. It is written on the background thread, read in onPostExecute
	 * and by downloadUpdateForExplorer, and set to null when the user picks ignore.
	 */
	VersionCheck version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		setUpView();
		setViewData();
		setUpListener();
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/checkVersionEvent");
	}
	
	/**
	 * 建立视图引用
	 */
	private void setUpView(){
		
		moreVersionLayout=(RelativeLayout)findViewById(R.id.more_version_layout);
		versionInfoView=(TextView)findViewById(R.id.more_version_versioninfo);
		aboutUsLayout=(RelativeLayout)findViewById(R.id.rl_about_us);
		helpGuideLayout=(RelativeLayout)findViewById(R.id.rl_help);
		
		View topLayout=findViewById(R.id.more_top_panel);
		leftButton=(Button)topLayout.findViewById(R.id.top_button_left);
		rightButton=(Button)topLayout.findViewById(R.id.top_button_right);
		topText=(TextView)topLayout.findViewById(R.id.top_title);
	}
	
	/**
	 * 对页面上的内容加载
	 */
	private void setViewData(){
		
		PackageInfo info = null;
		String versionName = null;
		try {
			// Looks up this app's own package info. If the lookup fails, versionName stays null
			// and the string concatenation below renders it as the text null.
			info = getApplication().getPackageManager().getPackageInfo("com.drarolia.android", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(info!=null){
			versionName = info.versionName;
		}
		// The label is the fixed prefix followed directly by the version name, for example the
		// prefix then 2.1.
		versionInfoView.setText("当前版本"+versionName);
		
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		//顶部标题
		topText.setText(getString(R.string.more));
		
	}
	
	/**
	 * 加载侦听器
	 */
	private void setUpListener(){
		
		/**
		 * 检查版本侦听器
		 */
		moreVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
		
		
		/**
		 * 关于我们侦听器
		 */
		aboutUsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		helpGuideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreActivity.this, HelpGuideActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void checkVersion(){
		// The toast shows at once; the result arrives later in onPostExecute.
		Toast.makeText(this, "正在检测最新版本", Toast.LENGTH_SHORT).show();
		new AsyncTask<Void, Void, Void>() {
			
			protected Void doInBackground(Void... params) {
				PackageInfo info = null;
				try {
					info = getApplication().getPackageManager().getPackageInfo("com.drarolia.android", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(info!=null){
					String versionName = info.versionName;
					int versionCode = info.versionCode;
					// Runs only when package info was found. Otherwise version keeps whatever
					// value it already had, which may be null or an earlier result.
					version = SystemService.getInstance().checkAndroidVersion(versionName, versionCode,getApplication());
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				// A null version shows nothing beyond the earlier toast.
				if(version!=null){
					boolean newest = version.isNewest();
					if(!newest){
						AlertDialog.Builder dialog =  new AlertDialog.Builder(MoreActivity.this);
						dialog.setTitle(R.string.have_new_version);
						dialog.setMessage(version.getUpdateDesc()+getString(R.string.is_download_new_version));
						// Download is bound to the negative button and ignore to the positive one,
						// which decides where each appears in the dialog.
						dialog.setNegativeButton(R.string.download,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadUpdateForExplorer();
								
							}
						});
						// Ignore shows a toast and clears version.
						dialog.setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(MoreActivity.this, R.string.new_version_have_surprise, Toast.LENGTH_SHORT).show();
								// 把新版本置成空
								version = null;
							}
						});
						// 显示对话框
						dialog.show();
					}else{
						Toast.makeText(MoreActivity.this, getString(R.string.is_new_version), Toast.LENGTH_SHORT).show();
					}
				}
			};
		}.execute();
		
	}
	/**
	 * 调用系统浏览器下载新版本
	 */
	private void downloadUpdateForExplorer(){
		Toast.makeText(MoreActivity.this, R.string.click_tips_to_install, Toast.LENGTH_LONG).show();
		// Opens the release link with whatever app handles ACTION_VIEW for it. The link is read
		// from the version field at the moment the button is pressed.
		Intent toWeb = new Intent( Intent.ACTION_VIEW, Uri.parse(version.getLink()));
		startActivity(toWeb);
	}
  
}
