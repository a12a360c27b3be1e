/*
 * Builds a centred, full-width dialog that describes one card and its rewards, and shows it on
 * request. The constructor does all the work: initDialog inflates the layout and caches its views
 * in fields, then setViewData fills them from the card. The top area lists the award points, then
 * either a list of award items (each of which can open a web view) or a single in-store remark.
 * Below that come collapsible sections, one per sub-card or one for the card itself, followed by a
 * combined rule text. The parent card's sub-list size is shared state that decides header
 * backgrounds and expand behaviour in every section.
 */
package com.drarolia.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.ChopCardCollectProductAdapter;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.AsyncImageLoader.ImageCallback;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.ChopCard.Award;
import com.drarolia.android.entity.ChopCard.ChopCardProduct;
import com.drarolia.android.entity.ChopCard.PromotionSet;
import com.drarolia.android.listener.OpenWebViewListener;
import com.drarolia.android.widget.MyGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers construct it and then call show(); nothing is displayed by the constructor alone.
 */
public class ChopCardDetailDialog {
    private Context context;

    private LayoutInflater inflater;

    /**
     * Also passed to each product grid adapter, so all images go through the same loader.
     */
    private AsyncImageLoader imageLoader;

    /**
     * Besides being rendered, its sub-list is read again inside subBrandCardItemFactory to size
     * and position every section, even when a sub-card is being built.
     */
    private ChopCard chopCard;
    
    /**
     * Stays null when the constructor gets a null card, which is what makes show() do nothing in
     * that case.
     */
    private Dialog myDialog;

    private ImageView closeView;

    private LinearLayout awardLayout;
    
    private TextView awardRemarkView;

    private TextView awardPointNumView;

    private TextView awardPointDescView;
    
    private LinearLayout shopAwardLayout;
    
    private TextView collectLabelView;    
    
    private LinearLayout subBrandGroupLayout;
    
    private LinearLayout awardTextLayout;
    
    /**
     * Used only as the section title when the card has no sub-cards.
     */
    private String storeBrandName;
    
    private TextView promotionSetView;

    /**
     * With a null card no views are built and only a short toast appears; initDialog must come
     * before setViewData because the latter writes into the fields the former assigns.
     */
    public ChopCardDetailDialog(Context context, ChopCard chopCard, AsyncImageLoader imageLoader, String storeBrandName) {
        this.context = context;
        this.chopCard = chopCard;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.storeBrandName = storeBrandName;
        
        if (chopCard != null) {
            initDialog();
            setViewData();
        } else {
            Toast.makeText(context, "当前页面数据有误，请稍后再试哦", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The view lookups only work after setContentView, so the layout must be set first.
     */
    private void initDialog() {
        myDialog = new Dialog(context, R.style.dialog);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Full-screen flag plus a MATCH_PARENT width and WRAP_CONTENT height make the dialog span
        // the screen width while fitting its content height.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        myDialog.setContentView(R.layout.chopcard_dialog);
        myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        closeView = (ImageView) myDialog.findViewById(R.id.coupon_dialog_front_close_img);
        awardLayout = (LinearLayout) myDialog.findViewById(R.id.chopcard_dialog_award_layout);
        awardRemarkView = (TextView) myDialog.findViewById(R.id.chopcard_dialog_award_remark);
        awardTextLayout = (LinearLayout) myDialog.findViewById(R.id.chopcard_dialog_award_text_layout);
        awardPointNumView = (TextView) myDialog.findViewById(R.id.chopcard_dialog_award_pointnum);
        awardPointDescView = (TextView) myDialog.findViewById(R.id.chopcard_dialog_award_pointdesc);
        shopAwardLayout = (LinearLayout) myDialog.findViewById(R.id.chopcard_dialog_award_shopaward_layout);
        collectLabelView = (TextView) myDialog.findViewById(R.id.chopcard_dialog_collect_lable);
        subBrandGroupLayout = (LinearLayout) myDialog.findViewById(R.id.chopcard_dialog_collect_subbrand_layout);
        promotionSetView = (TextView) myDialog.findViewById(R.id.chopcard_dialog_promotionset);
        // Dismissing only hides the dialog; the same instance can be shown again with its views
        // already filled.
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Null or non-positive point values are skipped, so with neither present both texts end up
     * empty. Example: brand point 10 and starry point 5 give "+10\t+5\t" for the numbers and
     * "10…\t5…" with each value's label for the description.
     */
    private void setViewData() {
        StringBuffer awardPoint = new StringBuffer();
        StringBuffer awardPointDesc = new StringBuffer();
        if (chopCard.getAwardBrandPoint() != null && chopCard.getAwardBrandPoint() > 0) {
            awardPoint.append("+" + chopCard.getAwardBrandPoint().toString() + "\t");
            awardPointDesc.append(chopCard.getAwardBrandPoint().toString()+"商家积分"+"\t");
        }
        if (chopCard.getAwardStarryPoint() != null && chopCard.getAwardStarryPoint() > 0) {
            awardPoint.append("+" + chopCard.getAwardStarryPoint().toString() + "\t");
            awardPointDesc.append(chopCard.getAwardStarryPoint().toString()+"星点币");
        }

        awardPointNumView.setText(awardPoint);
        awardPointDescView.setText(awardPointDesc);

        //商家奖励区域
        if (chopCard.getIsShopAward() != null && chopCard.getIsShopAward() == 0) {
            shopAwardLayout.setVisibility(View.GONE);
        	List<Award> awardList = chopCard.getAward();
            // A null award list yields no items, and null entries inside it are skipped without
            // stopping the loop.
            for (int i = 0; awardList != null && i < awardList.size(); i++) {
                Award award = awardList.get(i);
                if(award != null){
	                View productItemView = inflater.inflate(R.layout.chopcard_dialog_product_item, null);
	                ImageView awardImageView = (ImageView) productItemView.findViewById(R.id.chopcard_dialog_award_image);
	                TextView awardNameView = (TextView) productItemView.findViewById(R.id.chopcard_dialog_award_name);
	                TextView priceView = (TextView) productItemView.findViewById(R.id.chopcard_dialog_award_marketprice);
	                TextView numDescView = (TextView) productItemView.findViewById(R.id.chopcard_dialog_award_numdesc);
	                ImageView rightArrowView = (ImageView) productItemView.findViewById(R.id.chopcard_dialog_product_item_right_arrows_img);
	                //列表图片设置
	                if (award.getAwardImage() != null && !"".equals(award.getAwardImage().trim())) {
	                    // The award image field holds a base name; the "_60.jpg" suffix selects a
	                    // specific image file for the list item.
	                    String logoFile = award.getAwardImage() + "_60.jpg";
	
	                    // The loader may return a cached drawable at once, or null and deliver the
	                    // image later through the callback; both paths set the same ImageView.
	                    Drawable cacheImage = imageLoader.loadDrawableForRoundAndBorder(logoFile, awardImageView, 5, new ImageCallback() {
	
	                        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
	                            if (imageDrawable != null && imageView != null) {
	                                imageView.setImageDrawable(imageDrawable);
	                            }
	
	                        }
	                    });
	                    // Cache hit: set synchronously so the item does not appear blank until a
	                    // callback that may never come for cached images.
	                    if (cacheImage != null) {
	                        awardImageView.setImageDrawable(cacheImage);
	                    }
	                }
	
	                // Price and quantity lines are only written when present; otherwise the
	                // layout's own text stays.
	                awardNameView.setText(award.getAwardName());
	                if (award.getMarketPrice() != null) {
	                    priceView.setText("价值:"+award.getMarketPrice());
	                }
	                if (award.getAwardNum() != null) {
	                    numDescView.setText("完成集章可得"+award.getAwardNum()+"份");
	                }
	                // The arrow is shown for every item, including those that get no click
	                // listener below.
	                rightArrowView.setVisibility(View.VISIBLE);
	                // Type mapping: "goods" gives 0, "coupon" gives 1, and any other non-null type
	                // also gives 0; a null type leaves the item not clickable.
	                if (award.getType() != null) {
	                    int webViewType = 0;
	                    if ("goods".equals(award.getType())) {
	                        webViewType = 0;
	                    } else if ("coupon".equals(award.getType())) {
	                        webViewType = 1;
	                    }
	                    // A missing product id is passed as an empty string rather than null.
	                    productItemView.setOnClickListener(new OpenWebViewListener(context, webViewType, award.getAwardProductId()!=null?award.getAwardProductId().toString():""));
	                }
	                // A separator is added before every item, so the first item also has one above
	                // it.
	                awardLayout.addView(getSplitViewForAwardItem());
	                awardLayout.addView(productItemView);
                }
            }
        } else {//门店获取区域
            shopAwardLayout.setVisibility(View.VISIBLE);
            awardRemarkView.setText("到门店获取奖励(" + chopCard.getAwardRemark() + ")");
        }

        // The rule text below is only built when a promotion set exists; otherwise the view keeps
        // its layout text.
        PromotionSet promotionSet = chopCard.getPromotionSet();
        
        ArrayList<ChopCard> subList = chopCard.getSubList();
        // Multi-brand case: each sub-card becomes its own section, flagged as a sub-card so it
        // shows its own brand name and rules.
        if (subList != null && subList.size() > 0) {
            for(int i = 0;i<subList.size();i++) {
                ChopCard subChopCard = subList.get(i);
                
                View subBrandCardItem = subBrandCardItemFactory(subChopCard,i,true);
                subBrandGroupLayout.addView(subBrandCardItem);
                
            }
            if (promotionSet != null) {
                StringBuffer pSet = new StringBuffer();
                // Combined rules for the multi-brand case: description, sequence text, points text
                // only when points are positive, then the repeat-join text if present.
                pSet.append(chopCard.getDescription() + "\n");
                pSet.append(promotionSet.getSequenceDesc() + "\n");
                if (chopCard.getPoints()!= null && chopCard.getPoints()>0) {
                    pSet.append(chopCard.getPointsDesc() + "\n");
                }
                if (promotionSet.getRepeatJoinDesc() != null) {
                    pSet.append(promotionSet.getRepeatJoinDesc());    
                }
                promotionSetView.setText(pSet);
            }
        } else {
            // Single-card case: the card itself is rendered as section 0 with the store brand name
            // and no per-section rules.
            View subBrandCardItem = subBrandCardItemFactory(chopCard,0,false);
            subBrandGroupLayout.addView(subBrandCardItem);
            if (promotionSet != null) {
                StringBuffer pSet = new StringBuffer();
                pSet.append(chopCard.getDescription() + "\n");
                // Activation texts are added only when activation equals 1; this branch also adds
                // the one-day repeat text, which the multi-brand branch does not.
                if (promotionSet != null && promotionSet.getActivation() != null && promotionSet.getActivation() == 1) {
                    pSet.append(promotionSet.getActivationDesc() + "\n");
                    pSet.append(promotionSet.getActiveCollectDesc() + "\n");
                }
                pSet.append(promotionSet.getSequenceDesc() + "\n");
                pSet.append(promotionSet.getRepeatOneDayDesc() + "\n");
                if (chopCard.getPoints()!= null && chopCard.getPoints()>0) {
                    pSet.append(chopCard.getPointsDesc() + "\n");
                }
                if (promotionSet.getRepeatJoinDesc() != null) {
                    pSet.append(promotionSet.getRepeatJoinDesc());    
                }
                promotionSetView.setText(pSet);
            }
        }
        
    }
    
    /**
     * Builds a 1-pixel-high white line with 1-pixel side margins, used between award items.
     */
    private View getSplitViewForAwardItem(){
    	TextView text = new TextView(context);
        text.setBackgroundColor(context.getResources().getColor(R.color.white));
        
        LayoutParams layoutP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutP.leftMargin = 1;
        layoutP.rightMargin = 1;
        text.setLayoutParams(layoutP);
        return text;
    }
    
    private View getSplitViewForCollectItem(){
    	TextView text = new TextView(context);
        text.setBackgroundResource(R.drawable.xuxian);
        LayoutParams layoutP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        layoutP.leftMargin = 2;
        layoutP.rightMargin = 2;
        text.setLayoutParams(layoutP);
    	return text;
    }
    
    
    /**
     * Safe to call repeatedly; does nothing if construction stopped on a null card.
     */
    public void show() {
        if (myDialog != null) {
            myDialog.show();
        }
    }

    //以下为子品牌卡片项相关定义  
    
    private View subBrandCardItemFactory(ChopCard subChopCard,int index,boolean isSubCard) {
        // Inflates one section: a clickable header with logo and brand name, and a stretch area
        // holding rule texts plus either a product grid or an optional-product description.
        View subBrandCardItem = inflater.inflate(R.layout.chopcard_subbrand_card_item, null);
        RelativeLayout subHeadLayout = (RelativeLayout) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_headlayout);
        ImageView brandLogoView = (ImageView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_logo_img);
        TextView brandNameView = (TextView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_brandname_text);
        ImageView stretchArrowsView = (ImageView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_arrows_img);
        RelativeLayout stretchLayout = (RelativeLayout) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_stretch_Layout);
        
        TextView definedRuleView = (TextView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_definedrule);
        TextView ruleView = (TextView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_rule);
        TextView optionalProductDescView = (TextView) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_optionalproduct_desc);
        MyGrid collectProductGridView = (MyGrid) subBrandCardItem.findViewById(R.id.chopcard_subbrand_card_item_collectproduct_grid);
        
        List<ChopCardProduct> subProductList = subChopCard.getProductList();
        
        //设置头部菜单的背景
        ArrayList<ChopCard> subList = chopCard.getSubList();
        // In the single-card case the parent has no sub-list, so the count is 0 and the
        // last-section background swap in showHiddenGroup never triggers.
        int subBrandCount = subList != null ? subList.size() : 0;
        // Header background depends on position. Example with 3 sub-cards: index 0 gets the top
        // background, 1 the middle, 2 the bottom; with exactly one sub-card, index 0 only gets the
        // top one.
        if(index == 0 ) {
            subHeadLayout.setBackgroundResource(R.drawable.jiz_bg_top);
        } else if( index > 0  && subList != null  && index < (subList.size() -1) ) {
            subHeadLayout.setBackgroundResource(R.drawable.jiz_bg_m);
        } else if( index > 0 && subList != null  && index == (subList.size() -1) ) {
            subHeadLayout.setBackgroundResource(R.drawable.jiz_bg_d);
        }
        
        //品牌logo
        if (subChopCard.getLogoFile() != null && !"".equals(subChopCard.getLogoFile().trim())) {
            // Same loading pattern as the award images, but with the "_25.jpg" suffix for the
            // logo.
            String logoFile = subChopCard.getLogoFile() + "_25.jpg";

            Drawable cacheImage = imageLoader.loadDrawableForRoundAndBorder(logoFile, brandLogoView, 5, new ImageCallback() {

                public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                    if (imageDrawable != null && imageView != null) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
            });

            if (cacheImage != null) {
                brandLogoView.setImageDrawable(cacheImage);
            }
        }
        
        //设置隐藏部分默认展开或者收起状态
        if (index == 0) {
            showHiddenGroup(true,stretchArrowsView,stretchLayout,subHeadLayout,index,subBrandCount);
        } else {
            showHiddenGroup(false,stretchArrowsView,stretchLayout,subHeadLayout,index,subBrandCount);
        }
        
        PromotionSet subPromotionSet = subChopCard.getPromotionSet();
        
        
        // Sub-card sections show their own name, description and sequence rule; the single-card
        // section hides both rule views and clears their text.
        if (isSubCard) {
            //品牌名称
            brandNameView.setText(subChopCard.getBrandName());
            //设置规则说明
            definedRuleView.setVisibility(View.VISIBLE);
            ruleView.setVisibility(View.VISIBLE);
            definedRuleView.setText(subChopCard.getDescription());
            if (subPromotionSet != null) {
                StringBuffer ruleBuffer = new StringBuffer();
                ruleBuffer.append(subPromotionSet.getSequenceDesc() + "\n");
                ruleView.setText(ruleBuffer);
            }
        } else {
            //品牌名称
            brandNameView.setText(storeBrandName);
            //设置规则说明
            definedRuleView.setVisibility(View.GONE);
            ruleView.setVisibility(View.GONE);
            definedRuleView.setText(null);
            ruleView.setText(null);
        }
        
        // Bounded defaults to 1 when the promotion set or its value is missing, so the product
        // grid is the default display.
        int bounded = 1;
        if (subPromotionSet == null || subPromotionSet.getBounded() == null) {
            bounded = 1;
        } else {
            bounded = subPromotionSet.getBounded();
        }
        //设置可兑换商品区域
        if(bounded == 1) {//绑定兑换商品，设置商品赋值效果
            optionalProductDescView.setVisibility(View.GONE);
            collectProductGridView.setVisibility(View.VISIBLE);
            ChopCardCollectProductAdapter productAdapter = new ChopCardCollectProductAdapter(context,subProductList,imageLoader,collectProductGridView);
            collectProductGridView.setAdapter(productAdapter);
            collectProductGridView.setOnItemClickListener(new GridItemProductClickListener(productAdapter));
        } else { //不绑定兑换商品，显示描述内容
            optionalProductDescView.setVisibility(View.VISIBLE);
            if(subPromotionSet != null && subPromotionSet.getProductNum() != null) {
                // Text is assembled from string resources plus the product count; without a count,
                // the view keeps its layout text.
                optionalProductDescView.setText(context.getString(R.string.store_can_collect_product) + context.getString(R.string.left_bracket )+ context.getString(R.string.optional) + subPromotionSet.getProductNum()+ context.getString(R.string.unit_fen)+  context.getString(R.string.right_bracket));
            }
            collectProductGridView.setVisibility(View.GONE);
        }
        
        // Each header gets its own listener carrying this section's views, index and the shared
        // count.
        subHeadLayout.setOnClickListener(new SubHeadClickListener(stretchArrowsView,stretchLayout,subHeadLayout,index,subBrandCount));
        return subBrandCardItem;
    }
    
    /**
     * Expanding shows the stretch area with the up arrow; collapsing hides it with the down arrow.
     * The last header of several (index above 0 and equal to count minus 1) gets the middle
     * background while expanded and the bottom one while collapsed; other headers keep the
     * background set when the section was built.
     */
    private void showHiddenGroup(boolean isShow,ImageView stretchArrowsView,RelativeLayout stretchLayout,RelativeLayout subHeadLayout,int index,int subBrandCount) {
        if(isShow) {
            if (index > 0 && index == (subBrandCount - 1)) {
                subHeadLayout.setBackgroundResource(R.drawable.jiz_bg_m);
            }
            stretchLayout.setVisibility(View.VISIBLE);
            stretchArrowsView.setImageResource(R.drawable.icon_jt_u);
        } else { 
            if (index > 0 && index == (subBrandCount - 1)) {
                subHeadLayout.setBackgroundResource(R.drawable.jiz_bg_d);
            }
            
            stretchLayout.setVisibility(View.GONE);
            stretchArrowsView.setImageResource(R.drawable.icon_jt_d);
        }
    }
    
    
    /**
     * Keeps no open/closed flag of its own; the current visibility of the stretch area is the
     * state it toggles.
     */
    class SubHeadClickListener implements OnClickListener{
        private ImageView stretchArrowsView;
        private RelativeLayout stretchLayout;
        private RelativeLayout subHeadLayout;
        private int index;
        private int subBrandCount;
        
        public SubHeadClickListener(ImageView stretchArrowsView,RelativeLayout stretchLayout,RelativeLayout subHeadLayout,int index,int subBrandCount) {
            this.stretchArrowsView = stretchArrowsView;
            this.stretchLayout = stretchLayout;
            this.index = index;
            this.subHeadLayout = subHeadLayout;
            this.subBrandCount = subBrandCount;
        }
        
        public void onClick(View v) {
            // A section that is GONE is expanded; any other visibility, including INVISIBLE,
            // counts as open and is collapsed.
            if(stretchLayout.getVisibility() == View.GONE) {//显示
                showHiddenGroup(true, stretchArrowsView, stretchLayout,subHeadLayout, index, subBrandCount);    
            } else {//隐藏
                showHiddenGroup(false, stretchArrowsView, stretchLayout,subHeadLayout, index, subBrandCount);
            }
        }
        
    }
    
    /**
     * Reads the adapter's public list directly, so it always sees the list the adapter currently
     * holds.
     */
    class GridItemProductClickListener implements OnItemClickListener{
        ChopCardCollectProductAdapter productAdapter;
        public GridItemProductClickListener(ChopCardCollectProductAdapter productAdapter) {
            this.productAdapter = productAdapter;
        }
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Guards against a position beyond the list, and null products are ignored.
            if (productAdapter.list != null && productAdapter.list.size() > position) {
                ChopCardProduct product = productAdapter.list.get(position);
                if(product != null) {
                        // Reuses the web-view listener by calling its onClick directly with the
                        // clicked cell, always with type 0 and an empty string when the product id
                        // is missing.
                        new OpenWebViewListener(context, 0, product.getId() != null ? product.getId().toString() : "").onClick(arg1);
                }
            }
        }
        
    }

}
