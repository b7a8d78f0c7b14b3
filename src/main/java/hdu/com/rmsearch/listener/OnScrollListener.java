package hdu.com.rmsearch.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *
 *  RecyclerView 滚动监听事件：滚动到底部时加载更多
 */
public abstract class OnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * RecyclerView 滑动状态
     * dy > 0 ：向下滚动
     * dy < 0 ：向上滚动
     * dy = 0 ：没有滚动
     */
    private boolean mIsScrollUp = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // 获取 RecyclerView 的布局管理器
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The cast above needs a LinearLayoutManager or subclass; null means no manager is
        // attached.
        if(linearLayoutManager != null){
            // 获取最后一个显示的子项
            int lastCompleteVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

            // 判断RecyclerView当前的滚动状态是否为停止状态、判断RecyclerView是否滚动到底部、判断依据为 RecyclerView 子项数 = 总项数 - 1
            /**
             * 代码说明：
             *
             * newState == RecyclerView.SCROLL_STATE_IDLE：判断RecyclerView当前的滚动状态是否为停止状态
             * lastCompleteVisibleItemPosition == linearLayoutManager.getItemCount() - 1：判断RecyclerView是否滚动到底部，判断依据为 RecyclerView 子项数 = 总项数 - 1
             * mIsScrollUp：判断RecyclerView当前的滚动方向是否为向上滚动
             */
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastCompleteVisibleItemPosition == linearLayoutManager.getItemCount() - 1 && mIsScrollUp) {
                // Fires only when scrolling has stopped, the last item is fully visible and the
                // last scroll delta was positive. Stopping elsewhere does not fire it.
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // mIsScrollUp keeps only the sign of the latest dy. A positive dy sets it; a zero or
        // negative dy clears it.
        super.onScrolled(recyclerView, dx, dy);
        /**
         *  RecyclerView 滑动状态判断：如果正在滑动 判断滑动是向上还是向下
         * 说明：
         * 如果 dy > 0 ：向下滚动
         * 如果 dy < 0 ：向上滚动
         * 如果 dy = 0 ：没有滚动
         */
        mIsScrollUp = dy > 0 ? true : false;
    }

    /**
     * 加载更多接口
     */
    public abstract void onLoadMore();
}
