/*
 * Runs a background check that, once started with an "op" extra of 100, logs the saved user back
 * in and posts status-bar notifications for expiring e-tickets and coupons. onStart works out a
 * first delay so the first check lands around 10 o'clock. It then schedules a TimerTask on the
 * service's single Timer that repeats every six hours. Each run loads the saved user, logs in with
 * its name and login key, fetches the notification list and posts one notification for each
 * non-empty list, both opening IndexActivity when tapped. A static counter gives each notification
 * its own id, and onDestroy cancels the timer.
 */
package com.drarolia.android.bgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.drarolia.android.R;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.NotificationListEntity;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShowSetService;
import com.drarolia.android.vo.LoginVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

	/**
	 * One timer thread runs every check; onDestroy cancels it, which also drops the scheduled
	 * task.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Shared by every run and incremented after each notify, so new notifications appear beside
	 * earlier ones instead of replacing them.
	 */
	static int notificationId = 0;
	/**
	 * Binding is not supported; the service is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null)
			return;
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		// getInt yields 0 when the key is absent, so only an explicit 100 goes on to schedule
		// checks; any other start is ignored.
		int op = bundle.getInt("op");
		if (op != 100)
			return;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 首次检测延迟到10点
		int gap = 0;
		// Gap counts whole hours up to 10 o'clock and ignores minutes: started at 08:40 it is 2,
		// so the first check runs near 10:40; at 10 o'clock or later the first check starts at
		// once.
		if (hour == 10) {
			gap = 0;
		} else if (hour > 10) {
			gap = 0;
		} else if (hour < 10) {
			gap = 10 - hour;
		}

		// Each qualifying onStart replaces the task scheduled earlier on the same timer.
		if (task != null)
			task.cancel();
		// The delay is gap hours in ms (gap 2 gives 7,200,000) and the period is 21,600,000 ms;
		// Timer.schedule is fixed-delay, so each period counts from the previous run's actual
		// start.
		task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread; with no saved user, or a login result other than 0,
				// this run does nothing and waits for the next period.
				User user = NativeDataService.getInstance().loadNativeUser(
						getApplicationContext());
				if (user != null) {
					LoginVO vo = new LoginVO();
					vo.userName = user.getUserName();
					vo.key = user.getLoginKey();
					int rs = AccountService.getInstance().doLogin(vo, null,
							getApplication());
					if (rs == 0) {
						// A null list, or null or empty sublists, posts nothing.
						NotificationListEntity list = ShowSetService
								.getInstance().getNotificationList(
										getApplicationContext(), getApplication());
						if (list != null) {
							ArrayList<Eticket> tEList = list.getEticketList();
							ArrayList<Coupon> tCList = list.getCouponList();
							// 发电子票通知
							if (tEList != null && tEList.size() > 0) {
								// Any failure while building or posting, such as the activity
								// class not being found, is printed and skips only this
								// notification.
								try {
									Notification noti = new Notification();
									String noticeInfo = "您有电子票将要过期，点击查看";
									noti.icon = R.drawable.ic_launcher;
									noti.tickerText = noticeInfo;
									noti.defaults = Notification.DEFAULT_SOUND;
									noti.audioStreamType = -1;
									noti.flags = Notification.FLAG_AUTO_CANCEL;
									// -----点击notification跳转-------//
									Class tempActivity = Class
									.forName("com.drarolia.android.activity.IndexActivity");	
									Intent intent = new Intent(
											getApplicationContext(), tempActivity);
									// Clear-top with single-top brings an existing IndexActivity
									// forward instead of stacking a new one; new-task is needed
									// when starting an activity from a service context.
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													intent, 0);
									noti.setLatestEventInfo(
											getApplicationContext(),
											"电子票过期提醒", noticeInfo,
											contentIntent);
									NotificationManager noticeMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									
									noticeMgr.notify(notificationId, noti);
									notificationId++;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// 发优惠券通知
							if (tCList != null && tCList.size() > 0) {
								try {
									Notification noti = new Notification();
									String noticeInfo = "您有优惠券将要过期，点击查看";
									noti.icon = R.drawable.ic_launcher;
									noti.tickerText = noticeInfo;
									noti.defaults = Notification.DEFAULT_SOUND;
									noti.audioStreamType = -1;
									noti.flags = Notification.FLAG_AUTO_CANCEL;
									Class tempActivity = Class
									.forName("com.drarolia.android.activity.IndexActivity");	
									// -----点击notification跳转-------//
									Intent intent = new Intent(
											getApplicationContext(), tempActivity);
									// The coupon notification starts IndexActivity with new-task
									// only, unlike the e-ticket one.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													intent, 0);
									noti.setLatestEventInfo(
											getApplicationContext(),
											"优惠券过期提醒", noticeInfo,
											contentIntent);
									NotificationManager noticeMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									noticeMgr.notify(notificationId, noti);
									notificationId++;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

		};
		// 检测间隔为6小时(单位ms)
		timer.schedule(task, gap * 60 * 60 * 1000, 6 * 60 * 60 * 1000L);
	}
}
