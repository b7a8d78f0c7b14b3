/*
 * Checks the load-more footer of LoadMoreWrapper and LoadMoreWrapper2 around a three-row inner
 * adapter. footerText creates and binds a holder for the wrapper's last position, using the view
 * type the wrapper itself reports. This goes through the same adapter calls a RecyclerView would
 * make, without attaching one. The footer text is read after each setLoadStateNotify call,
 * starting from the state a new wrapper has.
 */
package hdu.com.rmsearch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The footer row after the wrapped items: its text follows the load state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreWrapperTest {

    /** Three rows of text, view type 7. */
    static class Inner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Every inner row reports the same type, so the footer can be told apart only by the
            // type the wrapper gives the last position.
            return 7;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private Inner inner;
    private LoadMoreWrapper wrapper;
    private ViewGroup parent;

    @Before
    public void setUp() {
        inner = new Inner();
        // A new wrapper for each test keeps a load state set in one test out of the next.
        wrapper = new LoadMoreWrapper(inner);
        // The adapter methods are called directly, so a plain FrameLayout is enough as the parent
        // for creating holders.
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    private String footerText() {
        // The three inner rows are followed by the footer, so last is 3.
        int last = wrapper.getItemCount() - 1;
        RecyclerView.ViewHolder h = wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(last));
        wrapper.onBindViewHolder(h, last);
        return ((TextView) h.itemView).getText().toString();
    }

    @Test
    public void footerTextFollowsTheState() {
        // Before any setLoadStateNotify call, the footer shows the LOADING_COMPLETE text, so a new
        // wrapper starts in that state.
        assertEquals("加载完成", footerText());
        wrapper.setLoadStateNotify(wrapper.LOADING);
        assertEquals("正在加载...", footerText());
        wrapper.setLoadStateNotify(wrapper.LOADING_END);
        assertEquals("没有更多了", footerText());
        // Going back to LOADING_COMPLETE after LOADING_END gives its text again, so the footer
        // depends only on the current state, not on the order of changes.
        wrapper.setLoadStateNotify(wrapper.LOADING_COMPLETE);
        assertEquals("加载完成", footerText());
    }

    @Test
    public void wrapper2ShowsTheSearchedImageOnlyAtTheEnd() {
        LoadMoreWrapper2 w2 = new LoadMoreWrapper2(inner);
        // The holder is created straight for TYPE_FOOTER, so it is bound at position 3, just after
        // the three inner rows.
        RecyclerView.ViewHolder h = w2.onCreateViewHolder(parent, LoadMoreWrapper.TYPE_FOOTER);
        // The footer is a group: child 0 is the image view, and child 1 holds the status text.
        ViewGroup footer = (ViewGroup) h.itemView;
        // LoadMoreWrapper2 takes the state as a plain int with a string, here empty. State 1 shows
        // the same text as LOADING does in LoadMoreWrapper, and the image is GONE.
        w2.setLoadStateNotify(1, "");
        w2.onBindViewHolder(h, 3);
        assertEquals("正在加载...", ((TextView) footer.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        // State 3 shows the LOADING_END text. The test only rules out VISIBLE for the image, so it
        // may be GONE or INVISIBLE.
        w2.setLoadStateNotify(3, "");
        // Binding the same holder again updates its text and image, so the footer follows the
        // state on each bind, not just when the holder is created.
        w2.onBindViewHolder(h, 3);
        assertEquals("没有更多了", ((TextView) footer.getChildAt(1)).getText().toString());
        assertFalse(footer.getChildAt(0).getVisibility() == View.VISIBLE);
    }
}
