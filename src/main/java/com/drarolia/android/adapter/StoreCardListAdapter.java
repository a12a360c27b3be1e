/*
 * Adapts a list of store cards to list rows, reusing inflated rows through a ViewHolder stored as
 * the row view's tag. getView binds one card per call: the placeholder image is shown first, a URL
 * is set as the image view's tag and the image is requested from the shared AsyncImageLoader. Then
 * the price text, status label, card type and acquisition time are filled in. Optional icons are
 * reset to hidden each time, so a recycled row never keeps state from the card it showed before.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.StoreCard;

import java.util.ArrayList;

/**
 * 响当当卡适配器.
 */
public class StoreCardListAdapter extends BaseAdapter {

    /**
     * Holder of the row bound most recently; getView reassigns it on every call, either freshly
     * built or read back from the recycled view's tag.
     */
    private ViewHolder viewHolder;

    private Context context;// 运行上下文

    private AsyncImageLoader imageLoader;// 异步图片加载器

    private ListView listView;// ListVIew

    private LayoutInflater inflater;// 视图容器

    /**
     * Public and read directly on each call, so replacing or changing it takes effect on the next
     * getCount or getView.
     */
    public ArrayList<StoreCard> list;// 响当当卡对象集

    public StoreCardListAdapter(Context context, ArrayList<StoreCard> list, AsyncImageLoader imgLoader, ListView listView) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imgLoader;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        StoreCard item = null;
        // Out-of-range or null-list positions yield null instead of throwing.
        if (list != null && list.size() > 0 && list.size() > arg0) {
            item = list.get(arg0);
        }
        return item;
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the position is out of range or the card is null, convertView is returned
        // untouched, which may be null.
        if (list != null && list.size() > 0 && list.size() > position) {
            // 获取当前要渲染的ListItem所对应的数据
            StoreCard item = list.get(position);

            if (item != null) {
                // 优化listview
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.eticket_list_item, null);

                    viewHolder = new ViewHolder();

                    // item中的图片
                    viewHolder.cardImageView = (ImageView) convertView
                            .findViewById(R.id.eticket_list_item_eticketimage);

                    // 过期或快过期显示图标
                    viewHolder.deadlineView = (TextView) convertView
                            .findViewById(R.id.eticket_list_item_deadline_img);

                    // 店卡名Title
                    viewHolder.cardNameView = (TextView) convertView
                            .findViewById(R.id.eticket_list_item_eticketname);

                    // 票张
                    viewHolder.picesView = (TextView) convertView.findViewById(R.id.eticket_list_item_pices);

                    // 店卡价值（钱或星点^^）
                    viewHolder.priceView = (TextView) convertView.findViewById(R.id.eticket_list_item_price);

                    // 获得时间
                    viewHolder.createTimeView = (TextView) convertView.findViewById(R.id.eticket_list_item_createtime);

                    // 赠言
                    viewHolder.presentWordView = (TextView) convertView.findViewById(R.id.eticket_list_item_presentword);

                    // 赠送图标
                    viewHolder.isGiftImageView = (ImageView) convertView
                            .findViewById(R.id.eticket_list_item_gift_imageview);

                    // 合并的图标
                    viewHolder.mergeIconView = (ImageView) convertView
                            .findViewById(R.id.eticket_list_item_merge_icon);

                    // Storing the holder as the tag lets recycled rows skip the findViewById
                    // lookups.
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // 加载店卡图片
                viewHolder.cardImageView.setImageResource(R.drawable.photo_no_s);
                // Clearing the tag first means a callback still pending for this row's previous
                // URL no longer matches, and a card without an image keeps the placeholder.
                viewHolder.cardImageView.setTag(null);
                String imgUrl = item.getGoodsImg();
                if (imgUrl != null && !"".equals(imgUrl.trim())) {
                    // A base URL such as "abc" becomes "abc_60.jpg".
                    imgUrl = imgUrl + "_60.jpg";// 限定图片比例大小
                    // The tag marks which URL this view currently expects; the callback compares
                    // against it before setting the image.
                    viewHolder.cardImageView.setTag(imgUrl);
                    Drawable imgDraw = imageLoader.loadDrawableForRoundAndBorder(imgUrl, viewHolder.cardImageView,
                            5, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                                    if (null != imageDrawable) {
                                        // The passed view gets the image only while it still
                                        // carries this URL, so a row reused for another card is not
                                        // overwritten.
                                        ImageView iv = imageUrl.equals(imageView.getTag()) ? imageView : null;
                                        if (null != iv) {
                                            iv.setImageDrawable(imageDrawable);
                                        }
                                    }
                                }
                            });
                    // A drawable handed back at once is shown right away; otherwise the
                    // placeholder stays until the callback sets the image.
                    if (imgDraw != null) {
                        viewHolder.cardImageView.setImageDrawable(imgDraw);
                    }
                }

                // 店卡名称
                viewHolder.cardNameView.setText(item.getCardName());

                // 店卡价值判断和处理
                Float price = item.getPrice();
                Integer starryPoint = item.getStarryPoint();
                // A positive price wins; for example a price of 12.5 shows "12.5" followed by the
                // currency string. Only when price is null or not above zero is a positive starry
                // point count, such as 30, shown with its own unit string.
                if (price != null && price > 0) {
                    viewHolder.priceView.setText(price + context.getString(R.string.yuan));
                } else if (starryPoint != null && starryPoint > 0) {
                    viewHolder.priceView.setText(starryPoint + context.getString(R.string.xdb));
                } else {
                    // Clearing the text keeps a recycled row from showing the previous card's
                    // value.
                    viewHolder.priceView.setText(null);
                }

                // 默认不显示赠言
                viewHolder.presentWordView.setVisibility(View.GONE);
                // 默认不显示合并图标
                viewHolder.mergeIconView.setVisibility(View.GONE);
                // 默认不显示赠送图标
                viewHolder.isGiftImageView.setVisibility(View.GONE);

                // 店卡状态
                if (item.getStatusDesc() != null && !"".equals(item.getStatusDesc().trim())) {
                    // The status label is visible only for a non-blank description; whitespace
                    // alone hides it.
                    viewHolder.deadlineView.setText(item.getStatusDesc());
                    viewHolder.deadlineView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deadlineView.setVisibility(View.GONE);
                }

                // 店卡种类
                viewHolder.picesView.setText(item.getCardTypeDesc());

                // 店卡创建时间
                viewHolder.createTimeView.setText(context.getString(R.string.get_time) + item.getCreateTimeDesc());
            }
        }

        return convertView;
    }

    /**
     * 响当当卡ListView中的每一项ListItem，定义了Item布局中的对象列表
     * 
     */
    class ViewHolder {
        ImageView cardImageView;// 响当当卡图片
        TextView deadlineView;// 过期或快过期显示图标
        TextView cardNameView;// 响当当卡名称
        TextView picesView;// 响当当卡票张数量
        TextView priceView;// 响当当卡价值（钱或星点）
        TextView createTimeView;// 响当当卡获得时间
        TextView presentWordView;// 赠言
        ImageView isGiftImageView;// 赠送图标
        ImageView mergeIconView;// 合并金额图标标示
    }
}
