/*
 * Lists stores in a ListView and handles two actions per row. Tapping the main area fetches the
 * store's content counts in the background and then opens the store home page. Tapping the right
 * area likes or un-likes the store. Rows are recycled through a holder kept in the view tag, and
 * logos load through the shared AsyncImageLoader with a URL tag that guards against recycling.
 * Like and un-like calls run on plain threads and report back through a Handler with codes 200/300
 * and 400/500, whose success branches update the entry and refresh the list.
 */
package com.drarolia.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.LikeStoreVO;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
	private Context context;

	public List<StoreMain> list;// 店铺循环对象

	private LayoutInflater inflater;

	private ItemClass itemClass;

	private AsyncImageLoader imageLoader;

	private ListView listView;

	private AlertDialog.Builder alertDialog;

	/**
	 * When true, a liked row shows the un-like button and hides its like count, and tapping it
	 * asks to un-like after a confirmation; when false, tapping a liked row does nothing.
	 */
	private boolean cancleCollectFlag = false;

	/**
	 * Values 0 to 3 select the analytics path prefixes nearStoreList_allList,
	 * nearStoreList_salesCampaignList, searchResultView and myCollectionView; other values send
	 * nothing. Value 3 also makes a successful un-like remove the entry from the list.
	 */
	private int listType;

	private Activity activity;

	/**
	 * One dialog is shared by all rows; a fetched result is used only while this dialog is still
	 * showing.
	 */
	private ProgressDialog progress;

	/**
	 * Incremented on each row tap; each background request keeps the value it saw, so only the
	 * latest tap's result opens a page.
	 */
	private int storeRequestSeq;

	private Application application;

	public StoreListAdapter(Context context, List<StoreMain> list, AsyncImageLoader loader, ListView listView,
			AlertDialog.Builder alertDialog, boolean likeChangeFlag, int listType, Activity activity, Application app) {
		this.list = list;
		this.context = context;
		this.application = app;
		inflater = LayoutInflater.from(context);
		imageLoader = loader;
		this.listView = listView;
		this.alertDialog = alertDialog;
		this.cancleCollectFlag = likeChangeFlag;
		this.listType = listType;
		this.activity = activity;
		// The dialog can be cancelled with back but not by touching outside it, so a user can
		// abandon a slow load; onPostExecute then finds it hidden and drops the result.
		progress = new ProgressDialog(context);// 对话框
		progress.setTitle(R.string.loading);
		progress.setMessage(context.getString(R.string.please_wait));
		progress.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		progress.setCancelable(true);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Out-of-range positions or null entries return the passed view as is, without binding.
		if (list != null && list.size() > 0 && list.size() > position) {

			final StoreMain storeMain = list.get(position);

			if (storeMain != null) {

				// A fresh row looks up all its child views once and stores them in the holder; a
				// recycled row takes the holder back from its tag.
				if (view == null) {
					view = inflater.inflate(R.layout.find_list_item, null);
					itemClass = new ItemClass();
					itemClass.onClickLayout =
							(RelativeLayout) view.findViewById(R.id.find_list_item_onclick_layout);
					itemClass.storeLogoView =
							(ImageView) view.findViewById(R.id.find_list_item_store_logo_img); // 店铺logo
					itemClass.campaignFlagView =
							(ImageView) view.findViewById(R.id.find_list_item_campaign_flag_img); // 优惠标记
					itemClass.storeNameView =
							(TextView) view.findViewById(R.id.find_list_item_store_name);// 店铺名称
					itemClass.storePlaceView =
							(TextView) view.findViewById(R.id.find_list_item_store_place);// 店铺位置信息
					itemClass.whetherBusinessView =
							(TextView) view.findViewById(R.id.find_list_item_whether_business);// 是否营业中
					itemClass.distanceView =
							(TextView) view.findViewById(R.id.find_list_item_distance);// 距离
					itemClass.categoryView =
							(TextView) view.findViewById(R.id.find_list_item_category);// 分类
					itemClass.totalLikeView =
							(TextView) view.findViewById(R.id.find_list_item_total_like); // 收藏总数
					itemClass.rightLayout =
							(LinearLayout) view.findViewById(R.id.find_list_item_right_layout);
					itemClass.likeIconSmallView =
							(LinearLayout) view.findViewById(R.id.find_list_item_like_icon_small_img);// 收藏标志
					view.setTag(itemClass);
				} else {
					itemClass = (ItemClass) view.getTag();
				}

				// Only 1 shows the campaign flag; 0 and unknown values hide it.
				switch (storeMain.getHaveCampaign()) { // 是否有任何活动(促销，商品促销，备注)(0-无，1-有)
				case 0:
					itemClass.campaignFlagView.setVisibility(View.GONE);
					break;
				case 1:
					itemClass.campaignFlagView.setVisibility(View.VISIBLE);
					break;
				default:
					itemClass.campaignFlagView.setVisibility(View.GONE);
					break;
				}

				// The logo is reset to the placeholder and the tag cleared before loading, so a
				// recycled row never shows the previous store's logo and a late callback for that
				// logo no longer matches.
				itemClass.storeLogoView.setImageResource(R.drawable.photo_no_s);
				itemClass.storeLogoView.setTag(null);
				String logo = storeMain.getSmallLogo();
				if (logo != null && !"".equals(logo.trim())) {
					itemClass.storeLogoView.setTag(logo); // 店铺logo
					Drawable cachedDraw =
							imageLoader.loadDrawableForRoundAndBorder(logo, itemClass.storeLogoView, 5,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
											if (imageDrawable != null && listView != null) {
												// The drawable is applied only if the ImageView
												// still carries the URL it was requested for; a row
												// rebound to another store in the meantime keeps its
												// own image.
												ImageView headImg =
														imageUrl.equals(imageView.getTag()) ? imageView : null;
												if (headImg != null) {
													headImg.setImageDrawable(imageDrawable);
												}
											}
										}
									});
					// With no cached drawable, the placeholder set above stays until the callback
					// arrives.
					if (cachedDraw != null) {
						itemClass.storeLogoView.setImageDrawable(cachedDraw);
					}
				}

				itemClass.storeNameView.setText(storeMain.getBrandName());// 店铺名称

				int isLiked = storeMain.getIsLiked(); // 是否收藏(0-无，1-有)
				// In this mode a liked store shows the un-like button and hides its count; 0 and
				// unknown values get the like-plus button with the count shown.
				if (cancleCollectFlag) {
					itemClass.totalLikeView.setVisibility(View.VISIBLE);
					switch (isLiked) {// 收藏状态切换
					case 0:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_like_plus_selector);
						break;
					case 1:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_unlike);
						itemClass.totalLikeView.setVisibility(View.GONE);
						break;
					default:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_like_plus_selector);
						break;
					}
				} else {
					switch (isLiked) {// 收藏状态切换
					case 0:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_like_plus_selector);
						break;
					case 1:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_like_selector);
						break;
					default:
						itemClass.likeIconSmallView.setBackgroundResource(R.drawable.btn_like_plus_selector);
						break;
					}
					itemClass.totalLikeView.setVisibility(View.VISIBLE);
				}

				itemClass.storePlaceView.setText(storeMain.getStoreName());// 店铺分店信息

				// Only 0 shows the closed text in red; 1 and any other value show the open text in
				// green.
				int businessFlag = storeMain.getIsOpen(); // 是否营业(0-无，1-有)
				switch (businessFlag) {
				case 0:
					itemClass.whetherBusinessView.setText(R.string.close_business);
					itemClass.whetherBusinessView.setTextColor(context.getResources().getColor(R.color.red_cc));
					break;
				case 1:
					itemClass.whetherBusinessView.setText(R.string.open_business);
					itemClass.whetherBusinessView.setTextColor(context.getResources().getColor(R.color.green));
					break;
				default:
					itemClass.whetherBusinessView.setText(R.string.open_business);
					itemClass.whetherBusinessView.setTextColor(context.getResources().getColor(R.color.green));
					break;
				}

				Float distance = storeMain.getDistance();// 距离
				// Distance is in kilometres, since it is multiplied by 1000 for the metre text.
				// Below 0.1 it shows the under-100-metre text, and below 1 whole metres, e.g. 0.25
				// becomes 250 plus the metre unit. Values of 1 or more are formatted by
				// AppTools.doubleToString2Decimal with the kilometre unit. A negative distance
				// hides the view but keeps its space and clears its text.
				if (distance >= 0) {
					itemClass.distanceView.setVisibility(View.VISIBLE);
					if (distance < 1) {
						if (distance < 0.1F) {
							itemClass.distanceView.setText(R.string.less_100_metre);
						} else {
							Float dd = distance * 1000;
							itemClass.distanceView.setText(new StringBuilder(String.valueOf(dd.intValue())).append(
									context.getString(R.string.metre)));
						}
					} else {
						Double dis = new Double(distance);
						String d = AppTools.doubleToString2Decimal(dis);
						itemClass.distanceView.setText(new StringBuilder(String.valueOf(d)).append(
								context.getString(R.string.kilometre)));
					}
				} else {
					itemClass.distanceView.setVisibility(View.INVISIBLE);
					itemClass.distanceView.setText(null);
				}

				itemClass.categoryView.setText(storeMain.getBrandCategory());// 分类

				// A null like count shows as empty text.
				itemClass.totalLikeView.setText(storeMain.getLikedNum() == null ? "" : storeMain.getLikedNum()
						.toString());// 收藏总数

				// Listeners are set anew on each bind, so a recycled row acts on the store it
				// currently shows.
				itemClass.onClickLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (progress != null && !progress.isShowing()) {
							progress.show();
						}
						// The incremented counter is captured so onPostExecute can tell whether a
						// newer tap has started since.
						final int seq = ++storeRequestSeq;
						new AsyncTask<Void, Void, StoreAllContentCount>() {
							@Override
							protected StoreAllContentCount doInBackground(Void... params) {
								// Runs off the UI thread; the result is passed to the store page
								// as the store_all_content_count extra, together with the tapped
								// store.
								return StoreService.getInstance().getStoreAllContentCount(storeMain.getBrandUserId(),
										storeMain.getStoreId(), application);
							}

							@Override
							protected void onPostExecute(StoreAllContentCount result) {
								// The store page opens only if the dialog is still showing. If the
								// user dismissed the cancelable dialog while loading, the result
								// is dropped and nothing opens. A result from an older tap is dropped too.
								if (seq == storeRequestSeq && progress != null && progress.isShowing()) {
									progress.dismiss();
									Intent intent = new Intent(context, StoreHomeActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("store_main", storeMain);
									intent.putExtra("store_all_content_count", result);
									activity.startActivity(intent);

									// The page view is sent only after the store page opens, under
									// the path prefix for this listType; case 3 also appends the
									// current user id.
									switch (listType) {
									case 0:
										Waiter.getGoogleAnalyticsTracker().trackPageView(
												"/android/nearStoreList_allList_itemClickEvent/brandId/"
														+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId());
										break;
									case 1:
										Waiter.getGoogleAnalyticsTracker().trackPageView(
												"/android/nearStoreList_salesCampaignList_itemClickEvent/brandId/"
														+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId());
										break;
									case 2:
										Waiter.getGoogleAnalyticsTracker().trackPageView(
												"/android/searchResultView_itemClickEvent/brandId/"
														+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId());
										break;
									case 3:
										Waiter.getGoogleAnalyticsTracker().trackPageView(
												"/android/myCollectionView_itemClickEvent/brandId/" + storeMain.getBrandId()
														+ "/storeId/" + storeMain.getStoreId() + "/userId/"
														+ User.getInstance().getId());
										break;
									default:
										break;
									}
								}
							}
						}.execute();
					}
				});

				itemClass.rightLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the row is bound and is used later to
						// update that entry.
						favoriteStore(storeMain, position, v);
					}
				});
			}
		}

		return view;
	}

	class ItemClass { // 单项中需要处理的控件

		RelativeLayout onClickLayout;// 单项布局中可点击区域布局

		ImageView storeLogoView; // 店铺logo

		ImageView campaignFlagView; // 优惠标记

		TextView storeNameView; // 店铺名称

		TextView storePlaceView;// 店铺位置信息

		TextView whetherBusinessView;// 是否营业中

		TextView distanceView;// 距离

		TextView categoryView;// 分类

		TextView totalLikeView; // 收藏总数

		LinearLayout rightLayout;// 收藏布局

		LinearLayout likeIconSmallView;// 收藏标志

	}

	/**
	 * 喜欢店铺
	 * 
	 * @param storeMain
	 * @param position
	 */
	private void favoriteStore(final StoreMain storeMain, final int position, final View view) {
		// Proceeds when the user is logged in, or when no dialog builder was supplied; otherwise
		// the login prompt is shown through that builder.
		if (Waiter.isLoginIn(context) || alertDialog == null) {
			// Created on the calling UI thread, so the worker threads below post their results
			// back to it. Codes 200 and 400 are the successes of like and un-like, and 300 and 500
			// their failures.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 200) {
						plusFavorite(storeMain, position);
						Toast.makeText(context, R.string.collect_success, Toast.LENGTH_SHORT).show();
					}

					// Failure text prefers StoreService.errorMessage, then the no-network message
					// when the network is unavailable, then the generic failure message.
					if (msg.what == 300) {
						if (StoreService.errorMessage != null) {
							Toast.makeText(context, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
						} else {
							if (!Waiter.netWorkAvailable(context)) {
								Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.collect_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}

					if (msg.what == 400) {
						minusFavorite(storeMain, position);
						Toast.makeText(context, R.string.collect_success, Toast.LENGTH_SHORT).show();
					}

					if (msg.what == 500) {
						if (StoreService.errorMessage != null) {
							Toast.makeText(context, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
						} else {
							if (!Waiter.netWorkAvailable(context)) {
								Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.collect_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}
					super.handleMessage(msg);
				}
			};

			// A stored 0 means not liked, so this branch likes the store; null or any other value
			// falls to the un-like path.
			Integer isLiked = storeMain.getIsLiked(); // 是否收藏(0-无，1-有)
			if (isLiked != null && isLiked == 0) {
				Toast.makeText(context, R.string.collecting, Toast.LENGTH_SHORT).show();
				switch (listType) {
				case 0:
					Waiter.getGoogleAnalyticsTracker().trackPageView(
							"/android/nearStoreList_allList_collectEvent/brandId/" + storeMain.getBrandId()
									+ "/storeId/" + storeMain.getStoreId());
					break;
				case 1:
					Waiter.getGoogleAnalyticsTracker().trackPageView(
							"/android/nearStoreList_salesCampaignList_collectEvent/brandId/" + storeMain.getBrandId()
									+ "/storeId/" + storeMain.getStoreId());
					break;
				case 2:
					Waiter.getGoogleAnalyticsTracker().trackPageView(
							"/android/searchResultView_collectEvent/brandId/" + storeMain.getBrandId() + "/storeId/"
									+ storeMain.getStoreId());
					break;
				case 3:
					Waiter.getGoogleAnalyticsTracker().trackPageView(
							"/android/myCollectionView_collectEvent/brandId/" + storeMain.getBrandId() + "/storeId/"
									+ storeMain.getStoreId() + "/userId/" + User.getInstance().getId());
					break;
				default:
					break;
				}
				// The request runs on a new thread; likeStore returning 0 posts 200, and any other
				// result posts 300.
				new Thread() {
					@Override
					public void run() {
						LikeStoreVO vo = new LikeStoreVO();
						vo.storeId = storeMain.getStoreId().toString(); // 分店id
						vo.brandId = storeMain.getBrandId().toString(); // 品牌id
						vo.shopName = storeMain.getStoreName(); // 门店名称
						int result = StoreService.getInstance().likeStore(vo, context, application);
						if (result == 0) {
							handler.sendEmptyMessage(200);
						} else {
							handler.sendEmptyMessage(300);
						}
					};
				}.start();
			} else {

				// Un-liking is offered only in the flag mode and needs confirmation; the ensure
				// label sits on the negative button and cancel on the positive one.
				if (cancleCollectFlag) {
					// 如果点击的是已收藏的步骤，则出现提示框 确定执行不喜欢某个店铺
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(R.string.warm_tips_lable);
					alert.setMessage("确定取消收藏吗？");
					alert.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(context, R.string.collecting, Toast.LENGTH_SHORT).show();
							// Only listType 3 records an un-like page view.
							switch (listType) {
							case 3:
								Waiter.getGoogleAnalyticsTracker().trackPageView(
										"/android/myCollectionView_cancleCollectEvent/brandId/"
												+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId()
												+ "/userId/" + User.getInstance().getId());
								break;
							default:
								break;
							}
							new Thread() {
								@Override
								public void run() {
									// A result of 0 from cancelLikeStore posts 400; anything else
									// posts 500.
									int result =
											StoreService.getInstance().cancelLikeStore(storeMain.getStoreId().toString(),
													context, application);
									if (result == 0) {
										handler.sendEmptyMessage(400);
									} else {
										handler.sendEmptyMessage(500);
									}
								}
							}.start();
						}

					});
					alert.setPositiveButton(R.string.cancel, null);
					alert.show();
				}
			}

		} else {
			Waiter.alertToLogin(context, alertDialog, application);
		}
	}

	/**
	 * 收藏加一
	 * 
	 * @param storeMain
	 * @param position
	 */
	private void plusFavorite(StoreMain storeMain, int position) {
		// Marks the store liked and adds one to the count only when a count is known; writing it
		// back at the captured position and notifying redraws the row with the liked button.
		storeMain.setIsLiked(1);
		Integer likedNum = storeMain.getLikedNum();
		if (likedNum != null) {
			int ln = likedNum;
			storeMain.setLikedNum(ln + 1);
		}
		list.set(position, storeMain);
		notifyDataSetChanged();
	}

	/**
	 * 收藏减一
	 * 
	 * @param storeMain
	 * @param position
	 */
	private void minusFavorite(StoreMain storeMain, int position) {
		// In listType 3 the store leaves the list entirely, matched by equals rather than by
		// position. Elsewhere it is marked not liked and its count drops by one, never below zero,
		// e.g. 1 becomes 0 but 0 stays 0.
		if (listType == 3) {
			list.remove(storeMain);
		} else {
			storeMain.setIsLiked(0);
			Integer likedNum = storeMain.getLikedNum();
			if (likedNum != null) {
				int ln = likedNum;
				ln = ln - 1;
				if (ln >= 0) {
					storeMain.setLikedNum(ln);
				}
			}
			list.set(position, storeMain);
		}
		notifyDataSetChanged();
	}
}
