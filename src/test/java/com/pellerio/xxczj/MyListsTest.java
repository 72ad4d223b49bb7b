/*
 * Exercises the "my" list screens (articles, collections and comments) against Bmob rows that the
 * tests save themselves. Each test logs users in through TestSupport, saves rows, opens a screen,
 * and then checks its BaseQuickAdapter data and the texts shown. The screens reload through their
 * SwipeRefreshLayout listener and page with load-more. TestSupport.failedLoadMoreRetried covers a
 * failed page followed by its retry. Rows are scoped to the current user, so other users' rows are
 * saved as well to prove they are left out.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.Store;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.pellerio.xxczj.ui.person.MyArticleActivity;
import com.pellerio.xxczj.ui.person.MyCommentActivity;
import com.pellerio.xxczj.ui.person.MyStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static com.pellerio.xxczj.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    /**
     * The listener ignores the outcome, and the idle lets the save finish before the next step; a
     * failed save is not checked here.
     */
    private static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        idle();
    }

    private static void comment(String text, Article article, User author) {
        Comment c = new Comment();
        c.setContent(text);
        c.setArticle(article);
        c.setAuthor(author);
        save(c);
    }

    private static void store(User user, Article article) {
        Store s = new Store();
        s.setUser(user);
        s.setArticle(article);
        save(s);
    }

    /**
     * Idles after setup so that the first load triggered by opening the screen has finished before
     * any assertion.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static BaseQuickAdapter<?, ?> adapter(Activity screen, int list) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(list)).getAdapter();
    }

    /**
     * Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, which runs
     * the same reload a pull-down would without simulating the drag.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** My articles says nothing is there until a refresh brings the user's own, 10 a page; load more, retried after a failure, ends on a short page. */
    @Test
    public void myArticlesOwnRowsPagedToTheEnd() throws Exception {
        // The other user's article must never show up, so the later total stays at 12 and not 13.
        User other = login("13800000031");
        article("诗词", "别人的诗", "别人写的内容", other);
        User me = login("13800000032");
        MyArticleActivity screen = open(MyArticleActivity.class);
        View root = screen.getWindow().getDecorView();
        // Exactly one empty label is shown while the user has no articles.
        assertEquals(1, texts(root, "什么也没有").size());
        // Rows saved after the screen opened appear only after a refresh.
        for (int i = 1; i <= 12; i++) article("随笔", "我的文" + i, "内容" + i, me);
        pullToRefresh(screen.findViewById(R.id.my_article_refresh_layout));
        assertTrue(texts(root, "什么也没有").isEmpty());
        BaseQuickAdapter<?, ?> rows = adapter(screen, R.id.my_article_recyclerView);
        // The first page holds 10 rows, newest first, so article 12 leads.
        assertEquals(10, rows.getData().size());
        assertEquals("我的文12", ((Article) rows.getData().get(0)).getTitle());
        // The retried second page brings the remaining 2 rows, giving 12. A page of 2, shorter
        // than 10, leaves load-more in End.
        failedLoadMoreRetried(screen.findViewById(R.id.my_article_recyclerView), "Article");
        assertEquals(12, rows.getData().size());
        assertEquals(LoadMoreStatus.End, rows.getLoadMoreModule().getLoadMoreStatus());
    }

    /** My collections lists the user's Store rows once a refresh brings them; a row opens the detail and the article comes back. */
    @Test
    public void myCollectionsOpenDetailAndWriteBack() throws Exception {
        User author = login("13800000033");
        Article kept = article("诗词", "收藏的诗", "一首被收藏的诗的内容", author);
        // This Store row belongs to the author, so the reader's list must not include it.
        store(author, article("诗词", "别人收藏的", "只被作者自己收藏", author));
        User reader = login("13800000034");
        MyStoreActivity screen = open(MyStoreActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(1, texts(root, "什么也没有").size());
        // The row is stored after the screen opened, so only the refresh shows it.
        store(reader, kept);
        pullToRefresh(screen.findViewById(R.id.my_store_refresh_layout));
        assertTrue(texts(root, "什么也没有").isEmpty());
        BaseQuickAdapter<?, ?> rows = adapter(screen, R.id.my_store_recyclerView);
        assertEquals(1, rows.getData().size());
        assertEquals(1, texts(root, "收藏的诗").size());
        // The stats line starts at zero views, likes and comments.
        assertEquals(1, texts(root, "浏览0 •  点赞0 •  评论0").size());
        RecyclerView list = screen.findViewById(R.id.my_store_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArticleDetailActivity shown = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
        idle();
        shown.finish();
        // The detail screen is finished first so that its result code and intent are set before
        // they are handed back to the list.
        shadowOf(screen).receiveResult(detail, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle();
        // The article returned by the detail screen updates the row, which now shows one view.
        assertEquals(1, texts(root, "浏览1 •  点赞0 •  评论0").size());
    }

    /** My comments lists the user's comments with their articles; pulling down refreshes; a detail result reaches a recreated list. */
    @Test
    public void myCommentsListedAndRefreshed() throws Exception {
        User me = login("13800000035");
        Article article = article("随笔", "评论过的文", "一篇被评论过的随笔内容", me);
        comment("第一条我的评论", article, me);
        MyCommentActivity screen = open(MyCommentActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(1, texts(root, "第一条我的评论").size());
        assertEquals(1, texts(root, "评论过的文").size());
        comment("第二条我的评论", article, me);
        User other = login("13800000036");
        comment("别人的评论", article, other);
        // The first user is logged in again before the refresh, so the list is scoped to them and
        // the other user's comment stays out.
        login("13800000035");
        pullToRefresh(screen.findViewById(R.id.my_comment_refresh_layout));
        assertEquals(2, adapter(screen, R.id.my_comment_recyclerView).getData().size());
        assertEquals(1, texts(root, "第二条我的评论").size());
        assertTrue(texts(root, "别人的评论").isEmpty());
        MyCommentActivity recreated = Robolectric.buildActivity(MyCommentActivity.class).setup().recreate().get();
        // A result with RESULT_CANCELED and an article extra is delivered to a recreated screen,
        // which must keep its 2 rows.
        recreated.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("article", article));
        idle();
        assertEquals(2, adapter(recreated, R.id.my_comment_recyclerView).getData().size());
    }

    /** My collections and my comments load their next page again after a failed load-more. */
    @Test
    public void myCollectionsAndCommentsRetryFailedPage() throws Exception {
        User me = login("13800000038");
        Article article = article("诗词", "常读的诗", "一首常读常新的诗", me);
        // Eleven rows of each kind make one full page of 10 plus one row, and that row arrives
        // only through the retried load-more.
        for (int i = 1; i <= 11; i++) {
            store(me, article);
            comment("我的评论" + i, article, me);
        }
        MyStoreActivity stores = open(MyStoreActivity.class);
        failedLoadMoreRetried(stores.findViewById(R.id.my_store_recyclerView), "Store");
        assertEquals(11, adapter(stores, R.id.my_store_recyclerView).getData().size());
        MyCommentActivity comments = open(MyCommentActivity.class);
        failedLoadMoreRetried(comments.findViewById(R.id.my_comment_recyclerView), "Comment");
        assertEquals(11, adapter(comments, R.id.my_comment_recyclerView).getData().size());
    }

    /** With no comments the list says so until a refresh brings one; a failed load shows the error, and its retry lists the rows. */
    @Test
    public void myCommentsEmptyErrorAndRetry() throws Exception {
        User me = login("13800000037");
        MyCommentActivity empty = open(MyCommentActivity.class);
        View root = empty.getWindow().getDecorView();
        assertEquals(1, texts(root, "什么也没有").size());
        comment("重试后出现的评论", article("随笔", "一篇文", "一篇随笔的内容", me), me);
        pullToRefresh(empty.findViewById(R.id.my_comment_refresh_layout));
        assertTrue(texts(root, "什么也没有").isEmpty());
        // The Comment rows live in a JSON file under LocalStore.dir(); its bytes are saved, and
        // the file is then overwritten with an empty object so that the next load fails.
        File table = new File(LocalStore.dir(), "Comment.json");
        byte[] saved = Files.readAllBytes(table.toPath());
        Files.write(table.toPath(), "{}".getBytes());
        Bmob.initialize(RuntimeEnvironment.getApplication(), "");
        root = open(MyCommentActivity.class).getWindow().getDecorView();
        assertEquals(1, texts(root, "网络异常").size());
        // The original rows are written back before the retry button is tapped, so the retry finds
        // the comment.
        Files.write(table.toPath(), saved);
        click(root, "点我重新获取");
        assertEquals(1, texts(root, "重试后出现的评论").size());
    }
}
