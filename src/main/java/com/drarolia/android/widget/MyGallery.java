/*
 * Extends the platform Gallery so that dragging further while the last item is selected asks a
 * listener to load more items. A two-value state keeps that request from repeating until the host
 * calls onGetMoreComplete, and only then can the next drag trigger it again.
 */
package com.drarolia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
      private OnGetMoreListener onGetMoreListener;
      /**
       * Holds DONE or REFRESHING; it stays REFRESHING from a triggered request until
       * onGetMoreComplete resets it.
       */
      private int getMoreState;
      private static final int DONE = 0;
      private static final int REFRESHING = 1;
      public boolean getMoreable = false;

      public MyGallery(Context context) {
          super(context);
          init(context);
      }

      public MyGallery(Context context, AttributeSet attrs) {
          super(context, attrs);
          init(context);
      }

      public MyGallery(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
          init(context);
      }

      private void init(Context context) {
          getMoreState = DONE;
          getMoreable = true;
      }//init

      /**
       * 在最后一项上继续向后滑动时触发加载更多
       */
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
              float distanceY) {
          int itemCount = this.getCount();
          int positon = this.getSelectedItemPosition();
          // A positive distanceX means the drag moves toward later items; with 5 items, position 4
          // and distanceX 12, the request fires.
          if (itemCount > 0 && itemCount - 1 == positon && distanceX > 0) {
              if (getMoreable) {
                  if (getMoreState == DONE) {// 当前状态不是正在刷新
                      getMoreState = REFRESHING;
                      getMoreState = REFRESHING;// 正在刷新
                      getMore();
                  }
              }
          }
          // Scroll handling always continues in Gallery, whether or not a request fired.
          return super.onScroll(e1, e2, distanceX, distanceY);
      }// onScroll

      public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
          this.onGetMoreListener = onGetMoreListener;
      }

      /**
       * Until this runs, scrolls past the last item send no new request.
       */
      public void onGetMoreComplete() {
          getMoreState = DONE;
      }

      private void getMore() {
          if (onGetMoreListener != null) {
              onGetMoreListener.getMore();
          }
      }//getMore

      public interface OnGetMoreListener {
          public void getMore();
      }

}//MyGallery
