/*
 * Robolectric tests drive the comment features of ArticleDetailActivity against the Bmob store:
 * writing a comment through the submit dialog, the length gate on the submit button, the
 * all-comments dialog with its paging, sort toggle and likes, and liking a comment shown in the
 * detail. Each test logs in through TestSupport, creates an article, seeds comments with
 * ArticleDetailTest.comment where needed, and opens the detail. After each click it idles the
 * looper so the asynchronous Bmob callbacks finish before anything is asserted. Assertions check
 * both the screen (toasts, adapter data, like labels) and the store (a comment query, fetched
 * counters).
 */
package com.pellerio.xxczj;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellerio.xxczj.adapter.CommentAdapter;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static com.pellerio.xxczj.ArticleDetailTest.comment;
import static com.pellerio.xxczj.ArticleDetailTest.count;
import static com.pellerio.xxczj.ArticleDetailTest.fetch;
import static com.pellerio.xxczj.ArticleDetailTest.open;
import static com.pellerio.xxczj.ArticleDetailTest.text;
import static com.pellerio.xxczj.ArticleDetailTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** The comment bar opens the submit dialog; a comment is saved, counted on the stored count and shown. */
    @Test
    public void writtenCommentIsSavedAndShown() {
        // The author creates the article, and the second login makes the reader the current user,
        // so the saved comment must name the reader as its author.
        User author = TestSupport.login("13800000021");
        Article a = TestSupport.article("诗词", "静夜思", "床前明月光", author);
        User reader = TestSupport.login("13800000022");
        // The detail is opened before the stored count changes, so the screen holds a count that
        // is out of date.
        ArticleDetailActivity detail = open(fetch(a.getObjectId()));
        // A separate write sets the stored plTimes to 4 behind the open screen. The later
        // assertion expects 5, which shows that submitting increments the stored count and does
        // not write back the screen's copy.
        Article meanwhile = new Article();
        meanwhile.setPlTimes(4);
        meanwhile.update(a.getObjectId(), ArticleDetailTest.done());
        detail.findViewById(R.id.article_detail_comment_nav).performClick();
        // Idling lets the dialog show, so its views can be found from the activity.
        TestSupport.idle();
        ((EditText) detail.findViewById(R.id.dialog_comment_submit_edit)).setText("写得真好，意境深远");
        detail.findViewById(R.id.dialog_comment_submit_submit).performClick();
        TestSupport.idle();
        assertEquals("发布成功", toast());
        // The edit view can no longer be found, which means a successful submit closes the dialog.
        assertNull(detail.findViewById(R.id.dialog_comment_submit_edit));

        List<Comment> saved = comments(a);
        assertEquals(1, saved.size());
        assertEquals("写得真好，意境深远", saved.get(0).getContent());
        assertEquals(reader.getObjectId(), saved.get(0).getAuthor().getObjectId());
        assertEquals(0, (int) saved.get(0).getDzTimes());
        assertEquals(5, (int) fetch(a.getObjectId()).getPlTimes());
        // Exactly one matching view means the new comment is added to the detail once and is not
        // duplicated.
        assertEquals(1, TestSupport.texts(detail.getWindow().getDecorView(), "写得真好，意境深远").size());
    }

    /** Submit stays disabled under 6 characters. */
    @Test
    public void submitNeedsSixCharacters() {
        User author = TestSupport.login("13800000023");
        ArticleDetailActivity detail = open(fetch(TestSupport.article("诗词", "春晓", "春眠不觉晓", author).getObjectId()));
        detail.findViewById(R.id.article_detail_comment_nav).performClick();
        TestSupport.idle();
        EditText input = detail.findViewById(R.id.dialog_comment_submit_edit);
        View submit = detail.findViewById(R.id.dialog_comment_submit_submit);
        assertFalse(submit.isEnabled());
        // Five characters keep submit disabled, six enable it, and cutting back to four disables
        // it again, so the check runs on every text change.
        input.setText("五个字而已");
        assertFalse(submit.isEnabled());
        input.setText("六个字就够了");
        assertTrue(submit.isEnabled());
        input.setText("又删掉一");
        assertFalse(submit.isEnabled());
    }

    /** All comments, 20 a page newest first, sort toggle, one like each, two comments written from the dialog count. */
    @Test
    public void allCommentsPageSortAndLike() {
        User author = TestSupport.login("13800000024");
        Article a = TestSupport.article("诗词", "将进酒", "君不见黄河之水天上来", author);
        // Seeds 25 comments, with 评论25 written last and so the newest. Likes are i % 5, giving 0
        // to 4, except that 评论3 gets 50, so it is the only most-liked comment.
        for (int i = 1; i <= 25; i++) comment(a, author, "评论" + i, i == 3 ? 50 : i % 5);
        // The stored count is set to match the 25 seeded rows, because the dialog title is built
        // from it.
        a.setPlTimes(25);
        a.update(ArticleDetailTest.done());
        ArticleDetailActivity detail = open(fetch(a.getObjectId()));
        detail.findViewById(R.id.article_detail_see_more_comment).performClick();
        TestSupport.idle(300);
        assertEquals("全部25条评论", text(detail, R.id.dialog_article_comment_title_text));
        RecyclerView list = detail.findViewById(R.id.dialog_article_comment_list);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        assertEquals(20, adapter.getData().size());
        assertEquals("评论25", adapter.getData().get(0).getContent());
        // Scrolling to the last of the 20 rows triggers load more, which appends the remaining 5
        // with the oldest, 评论1, at index 24.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestSupport.idle(100);
        TestSupport.idle(100);
        assertEquals(25, adapter.getData().size());
        assertEquals("评论1", adapter.getData().get(24).getContent());

        // The first toggle switches to most-liked first, which puts 评论3, with 50 likes, on top.
        detail.findViewById(R.id.dialog_article_comment_sort).performClick();
        assertEquals("点赞最多的评论在前面", toast());
        assertEquals("评论3", adapter.getData().get(0).getContent());
        list.scrollToPosition(0);
        TestSupport.idle(100);
        // Two clicks on the same like button take the count from 50 to 51, not 52. Both the label
        // and the stored count show that a reader's second like is not counted.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).findViewById(R.id.item_comment_adapter_dz_layout).performClick();
            TestSupport.idle();
        }
        assertEquals("51", likes(list));
        assertEquals(51, count(a, "评论3"));
        // Toggling again restores newest first, so the sort switches between exactly these two
        // orders.
        detail.findViewById(R.id.dialog_article_comment_sort).performClick();
        assertEquals("最新发布的评论在前面", toast());
        assertEquals("评论25", adapter.getData().get(0).getContent());

        // Each comment written from inside the dialog raises the stored count by one (25 to 27)
        // and refreshes the title.
        for (int i = 1; i <= 2; i++) {
            detail.findViewById(R.id.dialog_article_comment_area).performClick();
            TestSupport.idle();
            ((EditText) detail.findViewById(R.id.dialog_comment_submit_edit)).setText("对话框里写的第" + i + "条");
            detail.findViewById(R.id.dialog_comment_submit_submit).performClick();
            TestSupport.idle(300);
        }
        assertEquals(27, (int) fetch(a.getObjectId()).getPlTimes());
        assertEquals("全部27条评论", text(detail, R.id.dialog_article_comment_title_text));
        // After the dialog closes, the first row of the detail's own list shows 51, the like made
        // inside the dialog.
        detail.findViewById(R.id.dialog_article_comment_clear).performClick();
        TestSupport.idle();
        RecyclerView top = detail.findViewById(R.id.article_detail_comment_list);
        assertEquals("51", likes(top));
    }

    /** A logged-in reader likes one of the two comments shown in the detail, once. */
    @Test
    public void likeShownCommentOnce() {
        User author = TestSupport.login("13800000025");
        Article a = TestSupport.article("诗词", "登鹳雀楼", "白日依山尽", author);
        comment(a, author, "第一条评论内容", 3);
        comment(a, author, "第二条评论内容", 1);
        // A second login switches to a reader who did not write the comments.
        TestSupport.login("13800000026");
        ArticleDetailActivity detail = open(fetch(a.getObjectId()));
        RecyclerView list = detail.findViewById(R.id.article_detail_comment_list);
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).findViewById(R.id.item_comment_adapter_dz_layout).performClick();
            TestSupport.idle();
        }
        // The first row has 3 likes and two clicks give 4, so only one like counts. The second
        // comment keeps its 1.
        assertEquals("4", likes(list));
        assertEquals(4, count(a, "第一条评论内容"));
        assertEquals(1, count(a, "第二条评论内容"));
    }

    /**
     * Reads the like label of the first attached child, which is the top visible row, so callers
     * keep the list scrolled to its start.
     */
    private static String likes(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.item_comment_adapter_dz_count)).getText().toString();
    }

    /**
     * Finds every stored comment whose article pointer equals a. findObjects answers
     * asynchronously, and idling before the return lets the callback fill the list.
     */
    private static List<Comment> comments(Article a) {
        List<Comment> found = new ArrayList<>();
        BmobQuery<Comment> q = new BmobQuery<>();
        q.addWhereEqualTo("article", a);
        q.findObjects(new FindListener<Comment>() {
            @Override
            public void done(List<Comment> list, BmobException e) {
                found.addAll(list);
            }
        });
        TestSupport.idle();
        return found;
    }
}
