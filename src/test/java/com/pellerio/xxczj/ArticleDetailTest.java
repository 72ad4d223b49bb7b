/*
 * Drives ArticleDetailActivity under Robolectric against Bmob rows that each test creates. Authors
 * log in, articles and comments are saved, and then the detail screen is opened with a freshly
 * fetched article. The helpers start a Bmob call, call TestSupport.idle and then read what the
 * callback stored, so they rely on the callback having run by then. The tests cover the shown
 * content and counts, likes and collects, sharing, the comment list and the login prompts for
 * logged-out users.
 */
package com.pellerio.xxczj;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.DianZan;
import com.pellerio.xxczj.entity.Store;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /** The detail shows the article, counts and the two most-liked comments, and saves the view. */
    @Test
    public void detailShowsArticleAndCountsTheView() throws Exception {
        User author = TestSupport.login("13800000011");
        author.setNickName("李白");
        author.setSign("天生我材");
        author.update(done());
        StringBuilder text = new StringBuilder();
        // Eighty repeated lines make the content tall enough for the later scroll to 60dp.
        for (int i = 0; i < 80; i++) text.append("床前明月光，疑是地上霜。\n");
        Article a = TestSupport.article("诗词", "静夜思", text.toString(), author);
        File png = File.createTempFile("pic", ".png");
        // A 1000×500 picture has a 2:1 ratio, which is why the shown height is expected to be half
        // the width further down.
        ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "png", png);
        png.deleteOnExit();
        a.setNrPic(new BmobFile(png.getName(), null, png.toURI().toString()));
        // Sets views to 7, collects to 3, likes to 4 and comments to 3; the view count is expected
        // to rise to 8 once the screen opens.
        a.setLlTimes(7);
        a.setScTimes(3);
        a.setDzTimes(4);
        a.setPlTimes(3);
        a.update(done());
        // The comments get 1, 5 and 3 likes. The two shown are the 5-like and 3-like comments, and
        // the 1-like first comment stays off the page.
        comment(a, author, "第一条评论内容", 1);
        comment(a, author, "第二条评论内容", 5);
        comment(a, author, "第三条评论内容", 3);
        // Logging out opens the screen as a visitor, and the view is still counted.
        BmobUser.logOut();
        Article shown = fetch(a.getObjectId());
        ArticleDetailActivity detail = open(shown);
        View root = detail.getWindow().getDecorView();

        assertEquals(1, TestSupport.texts(root, "静夜思").size());
        assertEquals(shown.getCreatedAt(), text(detail, R.id.article_detail_time));
        assertEquals("李白", text(detail, R.id.article_detail_name));
        assertEquals("天生我材", text(detail, R.id.article_detail_sign));
        assertEquals("7", text(detail, R.id.article_detail_ll_number));
        assertEquals("3", text(detail, R.id.article_detail_sc_number));
        assertEquals("4", text(detail, R.id.article_detail_dz_number));
        assertEquals(text.toString(), text(detail, R.id.article_detail_content));
        assertEquals(1, TestSupport.texts(root, "第二条评论内容").size());
        assertEquals(1, TestSupport.texts(root, "第三条评论内容").size());
        assertTrue(TestSupport.texts(root, "第一条评论内容").isEmpty());
        // The link's number is expected to match plTimes, which is set to 3 above.
        assertEquals(1, TestSupport.texts(root, "查看全部3条评论").size());
        assertEquals(8, (int) fetch(a.getObjectId()).getLlTimes());

        View pic = detail.findViewById(R.id.article_detail_nrPic);
        // The picture's size arrives later, so this polls up to 100 times with 50 ms pauses, about
        // 5 s, until a width appears.
        for (int i = 0; i < 100 && pic.getLayoutParams().width <= 0; i++) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        // The expected width is the screen less 30dp. For example, a 1080 px screen at density 2
        // gives 1080 − 60 = 1020 and a height of 510.
        int width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30);
        assertEquals(width, pic.getLayoutParams().width);
        // A delta of 1 lets the half height round either way.
        assertEquals(width / 2, pic.getLayoutParams().height, 1);

        View scroll = detail.findViewById(R.id.article_detail_scrollView);
        // At 60dp the title shows in the toolbar, and back at 20dp it clears, so the switch point
        // lies between the two.
        scroll.scrollTo(0, SizeUtils.dp2px(60));
        TestSupport.idle();
        assertEquals("静夜思", String.valueOf(detail.getSupportActionBar().getTitle()));
        scroll.scrollTo(0, SizeUtils.dp2px(20));
        TestSupport.idle();
        assertEquals("", String.valueOf(detail.getSupportActionBar().getTitle()));

        detail.finish();
        // Finishing hands back the article with the raised view count as the activity result.
        Article back = (Article) shadowOf(detail).getResultIntent().getSerializableExtra("article");
        assertEquals(8, (int) back.getLlTimes());
    }

    /** A logged-in reader likes and collects, once however often tapped; counts, rows and the next visit's state follow. */
    @Test
    public void likeAndCollectAreSavedAndShownNextVisit() {
        User author = TestSupport.login("13800000012");
        Article a = TestSupport.article("随笔", "秋日", "秋风起兮白云飞", author);
        // The second login makes reader the current user, so the likes and collects below are
        // theirs.
        User reader = TestSupport.login("13800000013");
        ArticleDetailActivity detail = open(fetch(a.getObjectId()));
        // The unpressed tint is read first, so it can be compared with the tint after the taps.
        int gray = tint(detail, R.id.article_detail_dz);

        // Each button is tapped twice. The counts staying at 1 show that a repeat tap neither
        // doubles nor undoes the first.
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.article_detail_dz_layout).performClick();
            detail.findViewById(R.id.article_detail_sc_layout).performClick();
            TestSupport.idle();
        }
        assertEquals("1", text(detail, R.id.article_detail_dz_number));
        assertEquals("1", text(detail, R.id.article_detail_sc_number));
        assertTrue(gray != tint(detail, R.id.article_detail_dz));
        assertTrue(gray != tint(detail, R.id.article_detail_sc));
        Article saved = fetch(a.getObjectId());
        assertEquals(1, (int) saved.getDzTimes());
        assertEquals(1, (int) saved.getScTimes());
        assertEquals(1, links(DianZan.class, a, reader));
        assertEquals(1, links(Store.class, a, reader));

        // Opening again with the saved article checks that the pressed state is rebuilt from
        // stored rows and that tapping again changes nothing.
        ArticleDetailActivity again = open(saved);
        assertEquals(tint(detail, R.id.article_detail_dz), tint(again, R.id.article_detail_dz));
        assertEquals(tint(detail, R.id.article_detail_sc), tint(again, R.id.article_detail_sc));
        again.findViewById(R.id.article_detail_dz_layout).performClick();
        again.findViewById(R.id.article_detail_sc_layout).performClick();
        TestSupport.idle();
        assertEquals(1, (int) fetch(a.getObjectId()).getDzTimes());
        assertEquals(1, links(Store.class, a, reader));
    }

    /** The toolbar's share action opens a chooser sending the about-us text. */
    @Test
    public void shareSendsAboutUsText() {
        User author = TestSupport.login("13800000014");
        ArticleDetailActivity detail = open(fetch(TestSupport.article("诗词", "春晓", "春眠不觉晓", author).getObjectId()));
        // Picks the toolbar menu item titled 分享.
        TestSupport.click(detail.findViewById(R.id.article_detail_toolbar), "分享");
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(detail.getString(R.string.about_us), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** No comments shows the empty text; two comments show no "all comments" link. */
    @Test
    public void allCommentsLinkOnlyAboveTwo() {
        User author = TestSupport.login("13800000015");
        Article a = TestSupport.article("诗词", "登高", "风急天高猿啸哀", author);
        ArticleDetailActivity empty = open(fetch(a.getObjectId()));
        assertEquals(1, TestSupport.texts(empty.getWindow().getDecorView(), "暂无评论").size());
        assertEquals(View.GONE, empty.findViewById(R.id.article_detail_see_more_comment).getVisibility());

        comment(a, author, "第一条评论内容", 0);
        comment(a, author, "第二条评论内容", 0);
        // 2 is the largest count that still hides the all-comments link.
        a.setPlTimes(2);
        a.update(done());
        ArticleDetailActivity two = open(fetch(a.getObjectId()));
        assertEquals(1, TestSupport.texts(two.getWindow().getDecorView(), "第二条评论内容").size());
        assertEquals(View.GONE, two.findViewById(R.id.article_detail_see_more_comment).getVisibility());
    }

    /** Logged out, like, collect, comment, all comments and comment likes ask for login. */
    @Test
    public void loggedOutActionsOpenLogin() {
        User author = TestSupport.login("13800000016");
        Article a = TestSupport.article("诗词", "江雪", "千山鸟飞绝", author);
        comment(a, author, "第一条评论内容", 2);
        comment(a, author, "第二条评论内容", 1);
        comment(a, author, "第三条评论内容", 0);
        a.setPlTimes(3);
        a.update(done());
        BmobUser.logOut();
        ArticleDetailActivity detail = open(fetch(a.getObjectId()));
        // Each of these four is expected to open the login screen through startActivityForResult.
        int[] ids = {R.id.article_detail_dz_layout, R.id.article_detail_sc_layout,
                R.id.article_detail_comment_nav, R.id.article_detail_see_more_comment};
        for (int id : ids) {
            detail.findViewById(id).performClick();
            TestSupport.idle();
            Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
            assertEquals(LoginChooseActivity.class.getName(), login.getComponent().getClassName());
        }
        View content = detail.findViewById(android.R.id.content);
        // The content frame still holds one child, so the taps added no extra view on top of the
        // page.
        assertEquals(1, ((ViewGroup) content).getChildCount());

        // The first row is the most-liked comment, the one with 2 likes.
        View row = ((ViewGroup) detail.findViewById(R.id.article_detail_comment_list)).getChildAt(0);
        row.findViewById(R.id.item_comment_adapter_dz_layout).performClick();
        TestSupport.idle();
        // A comment-row like uses plain startActivity, not for result, and also shows the 请先登录
        // toast.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginChooseActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("请先登录", toast());
        Article saved = fetch(a.getObjectId());
        // Nothing was written: likes and collects stay null, comments stay at 3 and the comment
        // keeps its 2 likes.
        assertNull(saved.getDzTimes());
        assertNull(saved.getScTimes());
        assertEquals(3, (int) saved.getPlTimes());
        assertEquals(2, count(a, "第一条评论内容"));
    }

    /**
     * Returns an activity that has gone through setup and two idle rounds, so work queued by the
     * first round's callbacks has run too.
     */
    static ArticleDetailActivity open(Article article) {
        Intent intent = new Intent().putExtra("article", article);
        intent.setClassName("com.pellerio.xxczj", ArticleDetailActivity.class.getName());
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        TestSupport.idle();
        return activity;
    }

    static Article fetch(String id) {
        Article[] out = new Article[1];
        // include("author") fills the author pointer, so the name and sign are there for the
        // screen.
        new BmobQuery<Article>().include("author").getObject(id, new QueryListener<Article>() {
            @Override
            public void done(Article article, BmobException e) {
                out[0] = article;
            }
        });
        TestSupport.idle();
        // Null if the query failed or the callback had not run by the end of the idle.
        return out[0];
    }

    /**
     * Saves a comment with a fixed like count and ignores any save error.
     */
    static Comment comment(Article article, User author, String content, int likes) {
        Comment c = new Comment();
        c.setArticle(article);
        c.setAuthor(author);
        c.setContent(content);
        c.setDzTimes(likes);
        c.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        TestSupport.idle();
        return c;
    }

    static int count(Article article, String content) {
        List<Comment> found = new ArrayList<>();
        BmobQuery<Comment> q = new BmobQuery<>();
        q.addWhereEqualTo("article", article).addWhereEqualTo("content", content);
        q.findObjects(new FindListener<Comment>() {
            @Override
            public void done(List<Comment> list, BmobException e) {
                found.addAll(list);
            }
        });
        TestSupport.idle();
        // Exactly one comment with that text must exist, and its like count is returned.
        assertEquals(1, found.size());
        return found.get(0).getDzTimes();
    }

    static String toast() {
        TestSupport.idle();
        Toast t = ShadowToast.getLatestToast();
        // Returns the shadow's text when it has one; otherwise the text is read from the message
        // TextView in the toast's view.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * An UpdateListener that ignores the result, for updates whose outcome is checked later by
     * fetching.
     */
    static UpdateListener done() {
        return new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        };
    }

    static String text(ArticleDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int tint(ArticleDetailActivity a, int id) {
        ColorStateList t = ((ImageView) a.findViewById(id)).getImageTintList();
        // No tint list counts as TRANSPARENT, so an untinted icon can still be compared with a
        // tinted one.
        return t == null ? Color.TRANSPARENT : t.getDefaultColor();
    }

    /**
     * Counts the rows in the DianZan or Store table that point to both this article and this user.
     */
    private static <T> int links(Class<T> table, Article a, User u) {
        int[] n = new int[1];
        BmobQuery<T> q = new BmobQuery<>();
        q.addWhereEqualTo("article", a).addWhereEqualTo("user", u);
        q.count(table, new CountListener() {
            @Override
            public void done(Integer c, BmobException e) {
                n[0] = c;
            }
        });
        TestSupport.idle();
        return n[0];
    }
}
