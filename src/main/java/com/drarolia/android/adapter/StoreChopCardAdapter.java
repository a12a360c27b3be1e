/*
 * Builds the gallery pages that show a store's chop cards, choosing one of two layouts per card by
 * whether its joined flag equals 1. Each inflated page is kept in chopcardViewMap under its
 * position plus a joined or not-joined suffix, and that same page is returned on later calls
 * instead of the supplied convertView. On a not-joined page, the obtain button checks login, shows
 * the shared progress dialog, and calls ChopCardService on a background AsyncTask. The task's
 * result code picks the dialog or toast to show. Code 9 leads to toJoinMember, which needs the
 * joinChopCardReturnVO saved by that same task to fetch the member set and open
 * JoinMemberActivity.
 */
package com.drarolia.android.adapter;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.ChopCardDetailDialog;
import com.drarolia.android.activity.ChopCardDetailDialogObtained;
import com.drarolia.android.activity.JoinMemberActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.BrandMemberSet;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.JoinChopCardReturnVO;
import com.drarolia.android.widget.MyGallery;

import java.util.HashMap;
import java.util.List;

/**
 * Works as a plain BaseAdapter: item ids are positions, and getView never recycles the supplied
 * convertView.
 */
public class StoreChopCardAdapter extends BaseAdapter {

	/**
	 * Public and may be null; getCount, getItem and getView then treat it as empty.
	 */
	public List<ChopCard> chopCardList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keys are the position followed by JOINED_KEY or NOT_JOINED_KEY, so position 3 joined is
	 * "3_1" and position 3 not joined is "3_0". A card whose joined state changes gets a separate
	 * page instead of reusing the old one. Entries are never removed.
	 */
	private HashMap<String, View> chopcardViewMap;
	private AsyncImageLoader imageLoader;
	/**
	 * Created once in the constructor and shared by the join task and toJoinMember. It cannot be
	 * cancelled by the user, so each show must be matched by a dismiss in onPostExecute.
	 */
	private ProgressDialog progress;
	private AlertDialog.Builder builder;
	private MyGallery gallery;
	/**
	 * Written by the join task's doInBackground and read later by toJoinMember when the result
	 * code was 9. Each obtain click overwrites it.
	 */
	JoinChopCardReturnVO joinChopCardReturnVO;

	/**
	 * Suffixes appended to the position to form chopcardViewMap keys; the two values keep joined
	 * and not-joined pages of one position apart.
	 */
	private static final String JOINED_KEY = "_1";
	private static final String NOT_JOINED_KEY = "_0";
	private StoreMain storeMain;
	private StoreHomeActivity storeHomeActivity;
	
	private Application application;
	/**
	 * 打开集章卡详情对话框
	 */
	public ChopCardDetailDialogObtained dialogObtained;

	/**
	 * Every argument is kept for use in listeners and background tasks. Only the progress dialog
	 * and the view map are built here.
	 */
	public StoreChopCardAdapter(Context context, List<ChopCard> chopCardList, MyGallery gallery, AsyncImageLoader imageLoader, 
			StoreMain storeMain, StoreHomeActivity storeHomeActivity, Application application) {
		this.chopCardList = chopCardList;
		this.context = context;
		this.application = application;
		this.inflater = LayoutInflater.from(context);
		this.gallery = gallery;
		this.imageLoader = imageLoader;
		this.storeMain = storeMain;
		this.storeHomeActivity = storeHomeActivity;
		progress = new ProgressDialog(context);
		progress.setTitle(R.string.loading);
		progress.setMessage(context.getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		chopcardViewMap = new HashMap<String, View>();
	}

	public int getCount() {
		return this.chopCardList != null ? chopCardList.size() : 0;
	}

	/**
	 * Returns null when the list is null or empty, or when position is not below its size.
	 */
	public ChopCard getItem(int position) {
		ChopCard obj = null;
		if (chopCardList != null && chopCardList.size() > 0 && chopCardList.size() > position) {
			obj = chopCardList.get(position);
		}
		return obj;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Returns null when position is out of range or the card at it is null. A joined value of null
	 * or anything other than 1 selects the not-joined layout.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (chopCardList != null && chopCardList.size() > 0 && chopCardList.size() > position) {
			final ChopCard chopCard = chopCardList.get(position);
			if (chopCard != null) {
				if (chopCard.getJoined() != null && chopCard.getJoined() == 1) {
					// A cached page already holds its holder as its tag, so only the binding below
					// runs again.
					View convertView1 = chopcardViewMap.get(position + JOINED_KEY);
					if (convertView1 == null) {
						convertView1 = inflater.inflate(R.layout.chopcard_forstore_gallery_item_obtained, null);
						// The holder is stored in a field shared by all positions and replaced on
						// every call. The click listeners below capture the final chopCard instead
						// of the holder, so each listener stays tied to its own card.
						joinedItemClass = new JoinedChopCardItemClass();
						joinedItemClass.chopCardNameView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_chopcardname);
						joinedItemClass.avaliableDateView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_avaliable_date);
						joinedItemClass.awardTypeView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_award_type);
						joinedItemClass.toDetailView = (ImageView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_todetail);
						joinedItemClass.bigImageView = (ImageView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_bigimage);
						joinedItemClass.overNumView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_over_num_tv);
						joinedItemClass.countNumView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_count_num_tv);
						joinedItemClass.progressBar = (ProgressBar) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_obtain_get_progress);
						convertView1.setTag(joinedItemClass);
						chopcardViewMap.put(position + JOINED_KEY, convertView1);
					} else {
						joinedItemClass = (JoinedChopCardItemClass) convertView1.getTag();
					}
					joinedItemClass.chopCardNameView.setText(chopCard.getChopcardName());
					// A missing or zero start or end time shows the unlimited-validity text
					// instead of a date range.
					if (chopCard.getStartTime() == null || chopCard.getDeadline() == null
							|| chopCard.getStartTime() == 0 || chopCard.getDeadline() == 0) {
						joinedItemClass.avaliableDateView.setText("有效期:不限");
					} else {
						joinedItemClass.avaliableDateView.setText("有效期:" + AppTools.timestamp2StringForDate(chopCard.getStartTime())
								+ "~" + AppTools.timestamp2StringForDate(chopCard.getDeadline()));
					}
					// The award text is built only when isShopAward is null or 0. It lists each
					// non-null award name followed by a tab, then the starry point and brand point
					// counts when they are positive. For example, one award plus 5 starry points
					// gives the label, the name, a tab, then 5 with its unit and a tab.
					if (chopCard.getIsShopAward() == null || chopCard.getIsShopAward() == 0) {
						StringBuffer awardDesc = new StringBuffer("奖励:");
						List<ChopCard.Award> awardList = chopCard.getAward();
						if (awardList != null && awardList.size() > 0) {
							for (ChopCard.Award award : awardList) {
								if (award != null) {
									awardDesc.append(award.getAwardName() + "\t");//可能有多个奖励
								}
							}
						}
						if (chopCard.getAwardStarryPoint() != null && chopCard.getAwardStarryPoint() > 0) {
							awardDesc.append(chopCard.getAwardStarryPoint().toString() + "星点币\t");//星点币
						}
						if (chopCard.getAwardBrandPoint() != null && chopCard.getAwardBrandPoint() > 0) {
							awardDesc.append(chopCard.getAwardBrandPoint().toString() + "商家积分\t");//商家积分
						}
						joinedItemClass.awardTypeView.setText(awardDesc);
					} else {
						joinedItemClass.awardTypeView.setText("到门店获取奖励哦");
					}
					// The image view is tagged with the URL before loading so the async callback
					// can find it in the gallery by that tag. A non-null return is set at once;
					// otherwise the callback sets the image when it arrives.
					if (chopCard.getLogoFileBig() != null && !"".equals(chopCard.getLogoFileBig().trim())) {
						joinedItemClass.bigImageView.setTag(chopCard.getLogoFileBig());
						Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(chopCard.getLogoFileBig(),
								joinedItemClass.bigImageView, 10, new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(Drawable imageDrawable, ImageView imageView,
											String imageUrl) {
										if (imageDrawable != null) {
											// The lookup goes through the gallery by URL tag, not
											// through the captured view. If no gallery view
											// carries that URL any more, nothing is updated.
											ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
											if (imageViewByTag != null) {
												imageViewByTag.setImageDrawable(imageDrawable);
											}
										}
									}
								});
						if (cachedDraw != null) {
							joinedItemClass.bigImageView.setImageDrawable(cachedDraw);
						}
					}
					// The listener is set again on every bind, which replaces the previous one on
					// the cached page.
					joinedItemClass.toDetailView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog is kept in the public dialogObtained field, so it can be
							// reached after it is shown.
							dialogObtained = new ChopCardDetailDialogObtained(context, chopCard, 
									imageLoader, storeHomeActivity,storeMain.getBrandName());
							dialogObtained.show();
							//记录点击的集章卡
							Waiter.getGoogleAnalyticsTracker().trackPageView(
									"/android/storeHome_openChopCardDetailEvent/brandId/"
											+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId()
											+ "/chopCardId/" + chopCard.getChopcardId());
						}
					});
					Integer totalNeedNum = chopCard.getTotalNeedNum();
					Integer collectNum = chopCard.getCollectNum();
					// If either count is missing, totalNeedNum is not positive or collectNum exceeds
					// it, the count texts and progress bar are cleared.
					if (totalNeedNum != null && collectNum != null && totalNeedNum > 0 && totalNeedNum >= collectNum) {
						joinedItemClass.overNumView.setText(collectNum.toString());
						joinedItemClass.countNumView.setText("/" + totalNeedNum);
						if (totalNeedNum == collectNum) {
							joinedItemClass.progressBar.setProgress(100);
						} else {
							float j = Float.valueOf(collectNum) / Float.valueOf(totalNeedNum);
							float tempWidth = j * Float.valueOf(100);
							int viewWidth = Math.round(tempWidth);
							joinedItemClass.progressBar.setProgress(viewWidth);
						}
					} else {
						joinedItemClass.overNumView.setText("");
						joinedItemClass.countNumView.setText("");
						joinedItemClass.progressBar.setProgress(0);
					}
					return convertView1;
				} else {
					// Not-joined pages use their own key, so they never share a holder type with
					// joined pages of the same position.
					View convertView1 = chopcardViewMap.get(position + NOT_JOINED_KEY);
					if (convertView1 == null) {
						convertView1 = inflater.inflate(R.layout.chopcard_forstore_gallery_item_no_obtain, null);
						notJoinedItemClass = new NotJoinedChopCardItemClass();
						notJoinedItemClass.bigImageView = (ImageView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_bigimage);
						notJoinedItemClass.chopCardNameView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_chopcardname);
						notJoinedItemClass.avaliableDateView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_avaliable_date);
						notJoinedItemClass.awardTypeView = (TextView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_award_type);
						notJoinedItemClass.obtainButton = (Button) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_obtainbutton);
						notJoinedItemClass.toDetailView = (ImageView) convertView1
								.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_todetail);
						convertView1.setTag(notJoinedItemClass);
						chopcardViewMap.put(position + NOT_JOINED_KEY, convertView1);
					} else {
						notJoinedItemClass = (NotJoinedChopCardItemClass) convertView1.getTag();
					}
					if (chopCard.getLogoFileBig() != null && !"".equals(chopCard.getLogoFileBig().trim())) {
						notJoinedItemClass.bigImageView.setTag(chopCard.getLogoFileBig());
						Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(chopCard.getLogoFileBig(),
								notJoinedItemClass.bigImageView, 10, new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(Drawable imageDrawable, ImageView imageView,
											String imageUrl) {
										if (imageDrawable != null) {
											ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
											if (imageViewByTag != null) {
												imageViewByTag.setImageDrawable(imageDrawable);
											}
										}
									}
								});
						if (cachedDraw != null) {
							notJoinedItemClass.bigImageView.setImageDrawable(cachedDraw);
						}
					}
					notJoinedItemClass.chopCardNameView.setText(chopCard.getChopcardName());
					//显示有效期
					if (chopCard.getStartTime() == null || chopCard.getDeadline() == null
							|| chopCard.getStartTime() == 0 || chopCard.getDeadline() == 0) {
						notJoinedItemClass.avaliableDateView.setText("有效期:不限");
					} else {
						// Unlike the joined layout, the date range starts on a new line after the
						// label.
						notJoinedItemClass.avaliableDateView.setText("有效期:\n"
								+ AppTools.timestamp2StringForDate(chopCard.getStartTime()) + "~"
								+ AppTools.timestamp2StringForDate(chopCard.getDeadline()));
					}
					//显示奖励
					if (chopCard.getIsShopAward() == null || chopCard.getIsShopAward() == 0) {
						// Same award rules as the joined layout, except that the award list starts
						// on a new line after the label.
						StringBuffer awardDesc = new StringBuffer("奖励:\n");
						List<ChopCard.Award> awardList = chopCard.getAward();
						if (awardList != null && awardList.size() > 0) {
							for (ChopCard.Award award : awardList) {
								if (award != null) {
									awardDesc.append(award.getAwardName() + "\t");//可能有多个奖励
								}
							}
						}
						if (chopCard.getAwardStarryPoint() != null && chopCard.getAwardStarryPoint() > 0) {
							awardDesc.append(chopCard.getAwardStarryPoint().toString() + "星点币\t");//星点币
						}
						if (chopCard.getAwardBrandPoint() != null && chopCard.getAwardBrandPoint() > 0) {
							awardDesc.append(chopCard.getAwardBrandPoint().toString() + "商家积分\t");//商家积分
						}
						notJoinedItemClass.awardTypeView.setText(awardDesc);
					} else {
						notJoinedItemClass.awardTypeView.setText("到门店获取奖励哦");
					}
					// The text colour comes from a selector state list, so the button colour
					// follows its pressed or enabled state.
					notJoinedItemClass.obtainButton.setTextColor(context.getResources().getColorStateList(
							R.color.button_text_selector_two));
					notJoinedItemClass.obtainButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A user who is not logged in gets a login prompt, and the method
							// returns before the progress dialog is shown or any request is made.
							boolean isLoginIn = Waiter.isLoginIn(context);
							if (!isLoginIn) { // 未登陆
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
								Waiter.alertToLogin(context, alertDialog,application);
								return;
							}
							if (progress != null) {
								progress.show();
							}
							//发送获取集章卡的事件
							Waiter.getGoogleAnalyticsTracker().trackPageView(
									"/android/storeHome_getChopCardEvent/chopCardId/" + chopCard.getChopcardId());
							final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

								protected Integer doInBackground(Void... params) {
									// The full response goes into the shared field for
									// toJoinMember. The task returns only its code, or null when
									// the service returned nothing.
									joinChopCardReturnVO = ChopCardService.getInstance().joinChopCardPromotion(chopCard.getChopcardId(), context,application);
									return joinChopCardReturnVO != null ? joinChopCardReturnVO.getCodeId() : null;
								}

								// The dialog is dismissed first, whatever the result. A null
								// result then shows nothing more.
								protected void onPostExecute(Integer result) {
									if (progress != null && context != null) {
										progress.dismiss();
									}
									if (result != null) {
										// Result codes: 0 means success and refreshes the list. -1
										// shows the service's static error message if set, else a
										// no-network or generic toast. 1 means not enough brand
										// points. 9 offers to join as a member. 11 means the card
										// was already obtained and also refreshes the list. Any
										// other code is ignored.
										switch (result) {
										case 0:
											builder = new AlertDialog.Builder(context);
											builder.setTitle(R.string.good_news);
											builder.setMessage("集章卡领取成功!");
											builder.setNeutralButton(R.string.so_good, null);
											builder.show();
											// The activity reloads the list so the card can come
											// back with its new joined state and be drawn with the
											// joined layout.
											storeHomeActivity.refreshChopCardList();
											break;
										case -1:
											if (ChopCardService.errorMessage != null) {
												builder = new AlertDialog.Builder(context);
												builder.setTitle(R.string.warm_tips_lable);
												builder.setMessage(ChopCardService.errorMessage);
												builder.setNeutralButton(R.string.I_see, null);
												builder.show();
											} else if (!Waiter.netWorkAvailable(context)) {
												Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
											}
											break;
										case 1:
											builder = new AlertDialog.Builder(context);
											builder.setTitle(R.string.warm_tips_lable);
											builder.setMessage("您的商家积分不足，无法领取此集章卡");
											builder.setNeutralButton(R.string.I_see, null);
											builder.show();
											break;
										case 9:
											builder = new AlertDialog.Builder(context);
											builder.setTitle(R.string.warm_tips_lable);
											builder.setMessage("需要加入会员");
											builder.setPositiveButton("现在加入", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Runs after this task has finished, so
													// joinChopCardReturnVO already holds this response
													// unless another obtain click has since replaced it.
													toJoinMember(chopCard);
												}
											});
											builder.setCancelable(true);
											builder.show();
											break;
										case 11://已领取(本地未及时更新数据的情况下)
											builder = new AlertDialog.Builder(context);
											builder.setTitle(R.string.warm_tips_lable);
											builder.setMessage("您已经领取过该集章卡!");
											builder.setNeutralButton(R.string.I_see, null);
											builder.show();
											storeHomeActivity.refreshChopCardList();
											break;
										default:
											break;
										}
									}
								}
							};
							task.execute();
						}
					});

					notJoinedItemClass.toDetailView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Not-joined cards open the plain detail dialog, which is built
							// without the store activity, unlike the joined-card dialog.
							ChopCardDetailDialog chopCardDetailDialog = new ChopCardDetailDialog(context, chopCard,
									imageLoader, storeMain.getBrandName());
							chopCardDetailDialog.show();
							//记录点击的集章卡
							Waiter.getGoogleAnalyticsTracker().trackPageView(
									"/android/storeHome_openChopCardDetailEvent/brandId/"
											+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId()
											+ "/chopCardId/" + chopCard.getChopcardId());
						}
					});
					return convertView1;
				}
			}
		}

		return null;
	}

	/**
	 * Works only when the last join response carried a brand user id list; otherwise it just shows
	 * a toast. The progress dialog is reused when it exists and built here otherwise.
	 */
	private void toJoinMember(ChopCard chopCard) {
		if (this.joinChopCardReturnVO != null && joinChopCardReturnVO.getBrandUserIdList() != null) {
			if (progress != null) {
				progress.show();
			} else {
				progress = new ProgressDialog(context);
				progress.setTitle(R.string.loading);
				progress
						.setMessage("正在加载");
				progress.setCancelable(false);
				progress.show();
			}
			new AsyncTask<Void, Void, BrandMemberSet>() {
				protected BrandMemberSet doInBackground(Void... params) {
					// The id list is read from the shared field on the background thread, so it
					// reflects whichever join response was stored last.
					return ChopCardService.getInstance().getBrandMemberSet(
							joinChopCardReturnVO.getBrandUserIdList(), context,application);
				}
				protected void onPostExecute(BrandMemberSet result) {
					if (progress != null && context != null) {
						progress.dismiss();
					}
					// Before the member set is passed to JoinMemberActivity under the "member_set"
					// extra, it gets the store's brand name. Failures are reported in the same
					// order as join code -1: service message, then no network, then a generic
					// error.
					if (result != null) {
						result.setBrandName(storeMain.getBrandName());
						Intent intent = new Intent(context, JoinMemberActivity.class);
						intent.putExtra("member_set", result);
						context.startActivity(intent);
					} else if (ChopCardService.errorMessage != null) {
						Toast.makeText(context, ChopCardService.errorMessage, Toast.LENGTH_SHORT).show();
					} else if (!Waiter.netWorkAvailable(context)) {
						Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
					}}}.execute();
		} else {
			Toast.makeText(context, "加载数据有误，暂时无法申请会员", Toast.LENGTH_SHORT).show();
		}

	}

	
	/**
	 * View holder for the joined layout, stored as the page's tag so a cached page can be rebound
	 * without new findViewById calls.
	 */
	private class JoinedChopCardItemClass{
		/**
		 * 集章卡名称
		 */
		private TextView chopCardNameView;
		/**
		 * 有效期
		 */
		private TextView avaliableDateView;
		/**
		 * 奖励类型
		 */
		private TextView awardTypeView;
		/**
		 * 查看集章卡详情的查看按钮
		 */
		private ImageView toDetailView;
		/**
		 * 集章卡大图
		 */
		private ImageView bigImageView;
		/**
		 * 已完成数
		 */
		private TextView overNumView;
		/**
		 * 集章卡总数
		 */
		private TextView countNumView;
		/**
		 * 进度条
		 */
		private ProgressBar progressBar;
		
	}
	
	/**
	 * View holder for the not-joined layout. It has the obtain button instead of the joined
	 * layout's progress views.
	 */
	private class NotJoinedChopCardItemClass{
		/**
		 * 集章卡名称
		 */
		private TextView chopCardNameView;
		/**
		 * 有效期
		 */
		private TextView avaliableDateView;
		/**
		 * 奖励类型
		 */
		private TextView awardTypeView;
		/**
		 * 查看集章卡详情的查看按钮
		 */
		private ImageView toDetailView;
		/**
		 * 集章卡大图
		 */
		private ImageView bigImageView;
		/**
		 * 领取按钮
		 */
		private Button obtainButton;
		
	}
	/**
	 * 已经加入的集章卡的标签类
	 */
	JoinedChopCardItemClass joinedItemClass;
	/**
	 * 未加入的集章卡的标签类
	 */
	NotJoinedChopCardItemClass notJoinedItemClass;

}
