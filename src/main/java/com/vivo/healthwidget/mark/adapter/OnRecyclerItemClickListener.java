/*
 * Turns raw touches on a RecyclerView into calls to the abstract onItemClick, each with an integer
 * type code. The RecyclerView passes each touch to onInterceptTouchEvent and then to onTouchEvent,
 * and both feed one gesture detector whose inner listener decides the outcome. A fling is judged
 * by where the finger first went down and by how far it travelled vertically. A tap is judged by
 * whether it lands inside a child's inner hot zone. Subclasses get a view holder for check-in
 * gestures, and a null holder with code 100 for everything else.
 */
package com.vivo.healthwidget.mark.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.healthwidget.utils.HealthLog;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;//兼容gestureDetector,兼容性更强
    private RecyclerView recyclerView;//rv对象

    public OnRecyclerItemClickListener(RecyclerView rv) {
        this.recyclerView = rv;
        // The detector calls back into GestureListener, which reads the recyclerView field, so
        // that field must be set before any touch arrives, as it is here.
        gestureDetector = new GestureDetectorCompat(rv.getContext(), new GestureListener());//gestureDetector的构造方法
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {//继承SimpleOnGestureListener

        /**
         * 滑动时
         *  e1为ACTION_DOWN 的MotionEvent
         *  velocityX：X方向的速度
         *  velocityY：Y方向的速度
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The hit test uses e1, the down position, so the item where the swipe started gets
            // the action even if the finger ends elsewhere.
            View child = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
            if (child != null) {
                HealthLog.logInfo("OnRecyclerItemClickListener", "onFling,点中子控件");
                if (recyclerView.getChildViewHolder(child) instanceof HealthMarkEmptyHolder) {
                    onItemClick(null, 100);
                    return true;
                } else {
                    HealthViewHolder viewHolder = (HealthViewHolder) recyclerView.getChildViewHolder(child);
                    HealthLog.logInfo("OnRecyclerItemClickListener", "onFling,没有点中子控件");
                    // A positive dy means the finger moved up, and the threshold is 100 pixels.
                    // For example, down at y 300 and up at y 150 gives dy 150, so code 1 is sent.
                    // Down at 150 and up at 300 sends code 5 instead. A fling that moves 100
                    // pixels or less vertically reaches return false.
                    float dy = e1.getY() - e2.getY();
                    if (dy > 100) {
                        HealthLog.logInfo("OnRecyclerItemClickListener", "向上滑打卡");
                        if (viewHolder != null) {
                            onItemClick(viewHolder, 1);
                        }
                        return true;
                    }
                    if (e2.getY() - e1.getY() > 100) {
                        HealthLog.logInfo("OnRecyclerItemClickListener", "向下滑撤销打卡");
                        if (viewHolder != null) {
                            onItemClick(viewHolder, 5);
                        }
                        return true;
                    }
                }
            } else {
                onItemClick(null, 100);
                return true;
            }
            return false;
        }

        /**
         * 点击时
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,e.getY()=" + e.getY() + ",recyclerView" +
                    ".getHeight() =" + recyclerView.getHeight());
            // Every tap returns true. A tap on a child's hot zone sends code 11 with its holder,
            // and any other tap sends code 100 with a null holder.
            if (child != null) {
                if (isInClickableArea(recyclerView, e)) {
                    HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,点击了打卡区");
                    HealthViewHolder viewHolder = (HealthViewHolder) recyclerView.getChildViewHolder(child);
                    onItemClick(viewHolder, 11);
                } else {
                    HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,点击空白热区");
                    onItemClick(null, 100);
                }
                HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,打卡点击");
            } else {
                onItemClick(null, 100);
                HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,没有点中子控件,进入到详情页热区");
                return true;
            }
            return true;
        }

        /**
         * 长按的事件,实现时可不调用父类方法
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * 按下后尚未移动或抬起时触发,不做处理
         */
        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * 按下时触发,返回true以接收后续事件
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * 滑动过程中触发,不做处理
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Precondition: e must lie over a child, as the caller has already checked, because the
         * log line uses child without a null test. Returns true only when the holder is a
         * HealthViewHolder, the point is clear of the 65-pixel top and bottom bands, and it sits
         * at least 25 pixels in from the child's left and right edges.
         */
        private boolean isInClickableArea(RecyclerView mRvTodayMark, MotionEvent e) {
            View child = mRvTodayMark.findChildViewUnder(e.getX(), e.getY());
            HealthLog.logInfo("OnRecyclerItemClickListener", "onSingleTapUp,child.getX()=" +
                    child.getX() + ",e.getX()=" + e.getX());
            if (!(mRvTodayMark.getChildViewHolder(child) instanceof HealthViewHolder)) {
                //当前click的holder不是打卡类型
                return false;
            }

            if (e.getY() < 65.0F) {
                //触摸点在顶部区域，不做处理
                return false;
            }

            if (e.getY() > mRvTodayMark.getY() + mRvTodayMark.getHeight() - 65.0F) {
                //触摸点在底部区域，不做处理
                return false;
            }

            // Example: a child at x 0 with width 300 accepts taps whose x is from 25 to 275
            // inclusive.
            if (e.getX() >= child.getX() + 25.0F) {
                if (e.getX() <= child.getX() + child.getWidth() - 25.0F) {
                    //在手势识别热区:打卡区域
                    return true;
                }
            }
            return false;
        }

    }//inner class ended


    /**
     * Implemented by the user of this listener. The holder is null whenever type is 100; otherwise
     * it is the holder under the tap point or under the point where the fling started.
     */
    public abstract void onItemClick(RecyclerView.ViewHolder holder, int type);

}
