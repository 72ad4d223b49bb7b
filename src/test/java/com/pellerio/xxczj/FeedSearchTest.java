/*
 * Robolectric tests cover the home feed tabs and the search screen. Each TabItemFragment pages
 * articles of its type newest first, shows failures with a retry, and refreshes on pull.
 * SearchActivity pages exact-title matches. Helpers start MainActivity, find a tab fragment by its
 * "type" argument, and run a search through the home search button. takeBackFirstRow opens the
 * first row's detail, returns its result to the host, and checks that the row's view count was
 * updated. Rows are seeded through TestSupport. A failure is forced by overwriting the table file
 * bmob/Article.json in the app's files directory.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.pellerio.xxczj.adapter.TapItemAdapter;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.pellerio.xxczj.ui.home.HomeFragment;
import com.pellerio.xxczj.ui.home.SearchActivity;
import com.pellerio.xxczj.ui.home.TabItemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cn.bmob.v3.Bmob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedSearchTest {

    /** A tab lists its type newest first, 10 a page, loads more (again after a failure), refreshes, and takes back the article. */
    @Test
    public void feedPagesRefreshesAndTakesBackArticle() throws Exception {
        User user = TestSupport.login("13800000003");
        // Eleven articles are one more than a page of ten, so the feed needs exactly one load
        // more.
        for (int i = 1; i <= 11; i++) TestSupport.article("诗词", "诗" + i, "内容" + i, user);
        MainActivity main = main();
        View poems = tab(main, "诗词").getView();
        RecyclerView list = poems.findViewById(R.id.tab_recycleView);
        TapItemAdapter adapter = (TapItemAdapter) list.getAdapter();
        assertEquals(10, adapter.getData().size());
        assertEquals("诗11", adapter.getData().get(0).getTitle());
        // The 随笔 tab has no articles, so it shows the empty text.
        assertFalse(TestSupport.texts(tab(main, "随笔").getView(), "什么也没有").isEmpty());

        TestSupport.failedLoadMoreRetried(list, "Article");
        // The eleventh row, the oldest, 诗1, is appended last. The load-more module then reports
        // End because no rows remain.
        assertEquals(11, adapter.getData().size());
        assertEquals("诗1", adapter.getData().get(10).getTitle());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());

        TestSupport.article("诗词", "诗12", "内容12", user);
        // Scrolling back puts row 0 in view, so it has a view holder for the later click and read.
        scroll(list, 0);
        SwipeRefreshLayout refresh = poems.findViewById(R.id.tab_refreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field, so reflection
        // reads the listener the fragment registered and calls it as a pull would.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        // Setting refreshing first means the later false proves that the fragment stopped the
        // spinner itself.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        TestSupport.idle(100);
        assertFalse(refresh.isRefreshing());
        // The refresh reloads only the first page: 10 rows out of 12, with the new 诗12 on top.
        assertEquals(10, adapter.getData().size());
        assertEquals("诗12", adapter.getData().get(0).getTitle());
        takeBackFirstRow(main, list);
    }

    /** A failed load shows "网络异常"; its retry loads the rows. */
    @Test
    public void feedFailureShowsRetry() throws Exception {
        TestSupport.article("诗词", "春", "内容", TestSupport.login("13800000004"));
        // Keeps the table's bytes, then replaces them with "{" so the next read fails. Bmob is
        // initialized again before the feed is built.
        File table = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/Article.json");
        byte[] rows = Files.readAllBytes(table.toPath());
        Files.write(table.toPath(), "{".getBytes());
        Bmob.initialize(RuntimeEnvironment.getApplication(), "");
        View poems = tab(main(), "诗词").getView();
        assertFalse(TestSupport.texts(poems, "网络异常").isEmpty());
        // The rows are restored before the retry is clicked, so the retry succeeds and the error
        // text goes away.
        Files.write(table.toPath(), rows);
        TestSupport.click(poems, "点我重新获取");
        TestSupport.idle(100);
        assertTrue(TestSupport.texts(poems, "网络异常").isEmpty());
        assertFalse(TestSupport.texts(poems, "春").isEmpty());
    }

    /** Exact title matches 5 a page, load more (again after a failure), a result opens the detail and is written back. */
    @Test
    public void searchPagesTitlesAndTakesBackArticle() throws Exception {
        User user = TestSupport.login("13800000010");
        // Six articles titled exactly 春晓 alternate between the two types, with contents 春眠0 to
        // 春眠5. 春晓二 must not match.
        for (int i = 0; i < 6; i++) TestSupport.article(i % 2 == 0 ? "诗词" : "随笔", "春晓", "春眠" + i, user);
        TestSupport.article("诗词", "春晓二", "处处闻啼鸟", user);
        SearchActivity search = search("春晓");
        RecyclerView list = search.findViewById(R.id.search_recyclerView);
        TapItemAdapter adapter = (TapItemAdapter) list.getAdapter();
        assertEquals(5, adapter.getData().size());
        // The newest match, 春眠5, comes first, and the search spans both types.
        assertEquals("春眠5", adapter.getData().get(0).getContent());
        TestSupport.failedLoadMoreRetried(list, "Article");
        // The second page adds only the sixth exact match; 春晓二 stays out.
        assertEquals(6, adapter.getData().size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
        scroll(list, 0);
        takeBackFirstRow(search, list);
    }

    /** Empty input asks for text; a part of a title matches nothing: "什么也没有". */
    @Test
    public void searchEmptyInputAndNoMatch() {
        TestSupport.article("诗词", "春晓", "春眠不觉晓", TestSupport.login("13800000011"));
        SearchActivity search = search("");
        View root = search.getWindow().getDecorView();
        assertFalse(TestSupport.texts(root, "未输入任何内容").isEmpty());
        ((EditText) search.findViewById(R.id.search_edit)).setText("春");
        search.findViewById(R.id.fab).performClick();
        TestSupport.idle(100);
        assertFalse(TestSupport.texts(root, "什么也没有").isEmpty());
        assertTrue(TestSupport.texts(root, "春晓").isEmpty());
    }

    private static MainActivity main() {
        // The activity is taken through resume, and the idle lets the tab fragments finish their
        // first load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(100);
        return main;
    }

    /**
     * Looks through the child fragments of every HomeFragment for the TabItemFragment whose "type"
     * argument matches. If none is found it throws an AssertionError that names the type.
     */
    private static Fragment tab(MainActivity main, String type) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (!(home instanceof HomeFragment)) continue;
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof TabItemFragment && type.equals(f.getArguments().getString("type"))) return f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static SearchActivity search(String text) {
        MainActivity main = main();
        main.findViewById(R.id.home_search).performClick();
        // Robolectric records the started intent without starting it, so the test checks its
        // target and builds SearchActivity from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
        search.findViewById(R.id.fab).performClick();
        TestSupport.idle(100);
        return search;
    }

    private static void scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.idle(100);
    }

    private static void takeBackFirstRow(Activity host, RecyclerView list) {
        // Clicking row 0 must start the detail for a result, which is where the intent is read
        // from.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, copy(open)).setup().get();
        TestSupport.idle();
        detail.finish();
        // The finished detail's result code and a copy of its result intent are delivered to the
        // host, as the system would. The row must then show a view count of 1, with zero likes and
        // comments.
        shadowOf(host).receiveResult(open, shadowOf(detail).getResultCode(), copy(shadowOf(detail).getResultIntent()));
        TestSupport.idle(100);
        assertEquals(Integer.valueOf(1), ((TapItemAdapter) list.getAdapter()).getData().get(0).getLlTimes());
        assertFalse(TestSupport.texts(list, "浏览1 •  点赞0 •  评论0").isEmpty());
    }

    /**
     * Writes the intent to a Parcel and reads it back, so the receiver gets a separate object
     * rebuilt from the parcel, as it would across a process boundary.
     */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(Intent.class.getClassLoader());
    }
}
