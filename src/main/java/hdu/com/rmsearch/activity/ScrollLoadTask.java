/*
 * Delayed scroll-paging step: a Timer fires it once, and it fetches the next comment page on the
 * activity's UI thread.
 */
package hdu.com.rmsearch.activity;

import java.util.TimerTask;

class ScrollLoadTask extends TimerTask {
    private final MaterialPostListDetail activity;

    ScrollLoadTask(MaterialPostListDetail activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // This hop is needed because Timer threads must not touch views.
        activity.runOnUiThread(() -> {

            activity.page++;
            System.out.println("pahe====" + activity.page);
            activity.getCommentList(activity.page);
            activity.mLoadMoreWrapper.setLoadStateNotify(2);

        });
    }
}
