/*
 * A logged-in personal user opens the tutorial groups. The test checks the three groups, the
 * second group's video list and the playback intent. It then compares a search started inside a
 * group with one over all groups, using the same word. FavouritesJobTest.shown collects the texts
 * of a list's rows for the text checks.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The video tutorials by group, found by search, and played. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    @Test
    public void aGroupsVideoPlaysAndSearchFindsByName() {
        MainActivity main = AppRun.startLoggedIn(run.registeredUser("13000000001", "abcd1234", "P"));
        main.findViewById(R.id.rb_personal).performClick();
        // The tutorial entry belongs to the personal tab, so the wait lasts until that tab's view
        // exists.
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_tutorial) != null);
        main.findViewById(R.id.ll_tutorial).performClick();
        UsingTutorialsActivity groups = AppRun.follow(main);
        RecyclerView groupList = groups.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> groupList.getAdapter().getItemCount() == 3);
        String texts = FavouritesJobTest.shown(groupList);
        assertTrue(texts, texts.contains("新手入门") && texts.contains("找货搜索") && texts.contains("企业管理"));

        AppRun.row(groupList, 1).performClick();
        UsingTutorialsDetailActivity videos = AppRun.follow(groups);
        // Row index 1 carries group id "2", because rows count from zero and group ids do not.
        assertEquals("2", videos.getIntent().getStringExtra("vtGroupId"));
        RecyclerView videoList = videos.findViewById(R.id.recycler_view);
        // The wait is for a video of this group to show. The check that follows shows that a video
        // from another group is left out.
        AppRun.idleUntil(() -> FavouritesJobTest.shown(videoList).contains("按颜色搜索"));
        assertTrue(FavouritesJobTest.shown(videoList).contains("以图搜货"));
        assertFalse(FavouritesJobTest.shown(videoList).contains("注册与登录"));
        AppRun.row(videoList, 0).performClick();
        // The play intent is taken and then launched on its own, so PlayMovieActivity is started
        // with the path that was checked.
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(PlayMovieActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("path").startsWith("https://video.tutorials.example/"));
        AppRun.launch(PlayMovieActivity.class, play);
        // A search from the group stays within it.
        videos.findViewById(R.id.rl_search).performClick();
        UsingSearchActivity inGroup = AppRun.follow(videos);
        ((EditText) inGroup.findViewById(R.id.et_search)).setText("企业");
        inGroup.findViewById(R.id.search_btn).performClick();
        // contentEquals compares the whole count text. Inside group 2, the word finds nothing,
        // although the all-groups search below finds one video for the same word.
        AppRun.idleUntil(() -> "搜索到0个与".contentEquals(((TextView) inGroup.findViewById(R.id.count)).getText()));

        // Search over all groups.
        groups.findViewById(R.id.rl_search).performClick();
        UsingSearchActivity search = AppRun.follow(groups);
        search.findViewById(R.id.search_btn).performClick();
        // An empty search is refused with a prompt toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("企业");
        search.findViewById(R.id.search_btn).performClick();
        // Across all groups, the word finds exactly one video.
        AppRun.idleUntil(() -> "搜索到1个与".contentEquals(((TextView) search.findViewById(R.id.count)).getText()));
        assertTrue(FavouritesJobTest.shown(search.findViewById(R.id.recycler_view)).contains("创建企业与员工管理"));
        ((EditText) search.findViewById(R.id.et_search)).setText("直播");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> "搜索到0个与".contentEquals(((TextView) search.findViewById(R.id.count)).getText()));
    }
}
