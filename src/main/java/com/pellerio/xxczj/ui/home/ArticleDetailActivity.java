/*
 * Shows one article passed in the launching intent, with its author, counts, optional picture and
 * its two most-liked comments, and lets a logged-in user like, collect, comment on and share it.
 * onCreate binds the views, fills them from the intent's Article through setData, adds one view to
 * the count locally and on the Bmob backend, then calls get2CommentsAndCount. That method loads
 * the comments and checks whether the current user already collected or liked the article, setting
 * hasSC and hasDZ, which onClick also sets so each action counts once per page. After a new
 * comment or a change in the comment dialog, refreshData reloads the article and repeats those
 * queries. finish hands the possibly changed article back to the caller.
 */
package com.pellerio.xxczj.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sizes;
import com.beiyun.library.util.Windows;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lxj.xpopup.XPopup;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.CommentAdapter;
import com.pellerio.xxczj.base.CircularRevealActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.DianZan;
import com.pellerio.xxczj.entity.Store;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;
import com.pellerio.xxczj.util.LoginUtil;
import com.pellerio.xxczj.view.CommentDialog;
import com.pellerio.xxczj.view.CommentSubmitDialog;
import com.pellerio.xxczj.view.GImageView;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

//文章详情
public class ArticleDetailActivity extends CircularRevealActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private QMUIAlphaTextView title;
    private QMUIRadiusImageView head;
    private QMUIRadiusImageView userhead;
    private QMUIAlphaTextView name;
    private QMUIAlphaTextView sign;
    private GTextView llNumber;
    private GTextView scNumber;
    private GTextView dzNumber;
    private GImageView dz;
    private GImageView sc;
    private LinearLayout dzLayout;
    private LinearLayout scLayout;
    private LinearLayout commentNav;
    private QMUIObservableScrollView scrollView;
    private Article article;
    private QMUIAlphaTextView content;
    private QMUIAlphaTextView more;
    private QMUIEmptyView commentEmptyView;
    private RecyclerView commentList;
    private User user;
    private int commentsCount;
    private int commentPage = 0;
    private int order = 0;
    private QMUIAlphaTextView time;
    private boolean hasSC;
    private boolean hasDZ;
    private QMUIRadiusImageView nrPic;
    private FrameLayout nrPic_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        toolbar = findViewById(R.id.article_detail_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Null when the launching intent has no "article" extra; the guarded block below then
        // skips filling the page and counting the view.
        article = (Article) getIntent().getSerializableExtra("article");
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
        title = findViewById(R.id.article_detail_title);
        head = findViewById(R.id.article_detail_head);
        userhead = findViewById(R.id.article_detail_user_head);
        name = findViewById(R.id.article_detail_name);
        sign = findViewById(R.id.article_detail_sign);
        content = findViewById(R.id.article_detail_content);
        dz = findViewById(R.id.article_detail_dz);
        sc = findViewById(R.id.article_detail_sc);
        commentNav = findViewById(R.id.article_detail_comment_nav);
        dzLayout = findViewById(R.id.article_detail_dz_layout);
        scLayout = findViewById(R.id.article_detail_sc_layout);
        dzNumber = findViewById(R.id.article_detail_dz_number);
        scNumber = findViewById(R.id.article_detail_sc_number);
        llNumber = findViewById(R.id.article_detail_ll_number);
        more = findViewById(R.id.article_detail_see_more_comment);
        commentEmptyView = findViewById(R.id.article_detail_comment_emptyView);
        commentEmptyView.setLoadingShowing(true);
        time = findViewById(R.id.article_detail_time);  //时间
        commentList = findViewById(R.id.article_detail_comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setNestedScrollingEnabled(false);
        nrPic = findViewById(R.id.article_detail_nrPic);   //文章图片
        nrPic_layout = findViewById(R.id.article_detail_nrPic_layout);
        if (article != null) {
            // setData runs before the count is raised, so the page shows the old view count while
            // the field holds the new one, e.g. stored 5 shows "5" and the field becomes 6, a null
            // count becomes 1.
            setData(article);
            Integer llTimes = article.getLlTimes();
            llTimes = llTimes == null ? 1 : llTimes + 1;
            article.setLlTimes(llTimes);
            Logs.e(article.getObjectId() + "----" + llTimes);
            // A blank Article that adds one to the stored llTimes, so the update by objectId
            // touches that one column and keeps other visits. The result is only logged.
            Article article1 = new Article();
            article1.increment("llTimes");
            article1.update(article.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    Logs.e(String.valueOf(e));
                }
            });
        }
        // Must run before get2CommentsAndCount, because the collect and like queries and later
        // saves read the user field set here; it stays null when nobody is logged in.
        setUserData();
        dzLayout.setOnClickListener(this);
        scLayout.setOnClickListener(this);
        scrollView = findViewById(R.id.article_detail_scrollView);
        scrollView.addOnScrollChangedListener(new QMUIObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(QMUIObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // The toolbar shows the article title only after the page scrolls past 48dp, e.g.
                // beyond 144px at 3x density, and clears it again when scrolled back above that.
                if (t > Sizes.dp2px(48)) {
                    if (article != null)
                        actionBar.setTitle(article.getTitle());
                } else {
                    actionBar.setTitle("");
                }
            }
        });
        get2CommentsAndCount();
    }

    /**
     * Reads the logged-in user and shows their uploaded head image if there is one, else their
     * avatar URL, else leaves the view's default image.
     */
    private void setUserData() {
        user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            if (user.getHeadImage() != null)
                Glide.with(userhead).load(user.getHeadImage().getUrl()).into(userhead);
            else if (user.getAvatarUrl() != null) {
                Glide.with(userhead).load(user.getAvatarUrl()).into(userhead);
            }
        }

    }

    //显示数据
    @SuppressLint("SetTextI18n")
    private void setData(Article article) {

        title.setText(article.getTitle());          //内容标题
        content.setText(article.getContent());      //内容
        time.setText(article.getCreatedAt());       //时间
        //动态加载内容图片
        if (article.getNrPic() != null) {
            // The picture frame is only ever made visible here; a reload with an article that has
            // no picture leaves it as it was.
            nrPic_layout.setVisibility(View.VISIBLE);
            // The image is fetched as a Bitmap so its pixel size is known before display, letting
            // setImage give the view the right height for that picture.
            Glide.with(nrPic).asBitmap().load(article.getNrPic().getFileUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    FrameLayout.LayoutParams layoutParams = setImage(resource.getWidth(), resource.getHeight());
                    nrPic.setLayoutParams(layoutParams);
                    nrPic.setImageBitmap(resource);
                }
            });
        }
        // Author fields stay as laid out when the article has no author.
        User author = article.getAuthor();

        if (author != null) {
            if (author.getHeadImage() != null)
                Glide.with(head).load(author.getHeadImage().getUrl()).into(head);
            else if (author.getAvatarUrl() != null) {
                Glide.with(head).load(author.getAvatarUrl()).into(head);
            }
            // Falls back to the account username when the author set no nickname.
            name.setText(author.getNickName() == null ? author.getUsername() : author.getNickName()); //用户名
            sign.setText(author.getSign() == null ? "" : author.getSign());                          //用户签名
        }

        // Each missing count is shown as "0" rather than as the text "null".
        llNumber.setText(article.getLlTimes() == null ? "0" : article.getLlTimes().toString());     //浏览人数
        scNumber.setText(article.getScTimes() == null ? "0" : article.getScTimes().toString());     //收藏人数
        dzNumber.setText(article.getDzTimes() == null ? "0" : article.getDzTimes().toString());     //点赞人数

    }

    //容器的图片显示
    private FrameLayout.LayoutParams setImage(int w, int h) {
        // The width fills the window less 30dp and the height keeps the picture's aspect ratio,
        // e.g. an 800x600 bitmap with imgWidth 1000 gives a factor of 0.8 and a height of 600 /
        // 0.8 = 750.
        int imgWidth = Windows.getWindowWidth() - Sizes.dp2px(30);
        int imgHeight = (int) (h * 1.0 / (float) (w * 1.0 / (imgWidth * 1.0)));
        return new FrameLayout.LayoutParams(imgWidth, imgHeight);
    }

    @SuppressLint("SetTextI18n")
    private void get2CommentsAndCount() {
        //find 2 comments
        BmobQuery<Comment> query = new BmobQuery<>();
        // Matches comments of this article, most-liked first, at most two, with each comment's
        // author pointer fetched in the same call so the adapter can show author data.
        query.addWhereEqualTo("article", article);
        query.order("-dzTimes");
        query.setLimit(2);
        query.include("author");
        query.findObjects(new FindListener<Comment>() {
            @Override
            public void done(List<Comment> list, BmobException e) {
                Logs.e("list=" + list + "     e=" + e);
                // The loading spinner is hidden whatever the result, before the list or the empty
                // texts are shown.
                commentEmptyView.setLoadingShowing(false);
                if (e == null) {
                    // An empty result and a failed query show the same empty-state texts.
                    if (list.size() == 0) {//没有评论
                        commentEmptyView.setTitleText("暂无评论");
                        commentEmptyView.setDetailText("抢占第一个沙发");
                    } else {
                        // A fresh adapter on each call replaces the old list, so a refresh does
                        // not append duplicates.
                        CommentAdapter commentAdapter = new CommentAdapter();
                        commentList.setAdapter(commentAdapter);
                        commentAdapter.setNewInstance(list);
                        // Only the like area inside each comment row reports child clicks to the
                        // listener below.
                        commentAdapter.addChildClickViewIds(R.id.item_comment_adapter_dz_layout);
                        commentAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(@NonNull BaseQuickAdapter adapter,
                                                         @NonNull View view, int position) {
                                // A guest is sent to the login screen and the tap changes nothing.
                                if (!BmobUser.isLogin()) {
                                    startActivity(new Intent(ArticleDetailActivity.this, LoginChooseActivity.class));
                                    ToastUtils.showShort("请先登录");
                                    return;
                                }
                                // Reads from the list captured by this query, the same list given
                                // to the adapter, so position indexes the row that was tapped.
                                Comment comment = list.get(position);
                                // The dz flag set here stops a second tap on the same loaded
                                // comment from counting again; a refresh brings new Comment
                                // objects.
                                if (!comment.isDz()) {
                                    comment.setDzTimes(comment.getDzTimes() + 1);
                                    comment.setDz(true);
                                    // A blank Comment with only objectId set, so the update just
                                    // adds one to the stored like count.
                                    Comment newComment = new Comment();
                                    newComment.setObjectId(comment.getObjectId());
                                    newComment.increment("dzTimes");
                                    newComment.update(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            Logs.e("---" + e);
                                        }
                                    });
                                }
                                // Rebinds the row so the raised count and liked state show; it
                                // also runs when the comment was already liked, changing nothing
                                // visible.
                                commentAdapter.setData(position, comment);

                            }
                        });
                        // The link to all comments shows only when the article has more than the
                        // two shown, e.g. plTimes 5 puts 5 into the link text; null or up to 2
                        // hides it.
                        if (article.getPlTimes() != null && article.getPlTimes() > 2) {
                            String s = "查看全部" + article.getPlTimes() + "条评论";
                            more.setText(s);
                            more.setVisibility(View.VISIBLE);
                        } else {
                            more.setVisibility(View.GONE);
                        }
                        // Blank texts keep the empty view from showing its no-comments message
                        // over a filled list.
                        commentEmptyView.setTitleText("");
                        commentEmptyView.setDetailText("");
                    }

                } else {//加载失败
                    commentEmptyView.setTitleText("暂无评论");
                    commentEmptyView.setDetailText("抢占第一个沙发");
                }
            }
        });

        // have collection
        BmobQuery<Store> query2 = new BmobQuery<>();
        // Counts Store rows that link this article to the current user; any count above zero marks
        // it collected and tints the icon red, while zero or an error leaves both unchanged.
        query2.addWhereEqualTo("article", article);
        query2.addWhereEqualTo("user", user);
        query2.count(Store.class, new CountListener() {
            @Override
            public void done(Integer count, BmobException e) {
                if (e == null && count != null) {
                    if (count > 0) {
                        hasSC = true;
                        sc.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.qmui_config_color_red)));
                    }
                }
            }
        });

        // have dianzan
        BmobQuery<DianZan> query3 = new BmobQuery<>();
        // The same check against DianZan rows for a like, tinting the icon with the primary color.
        query3.addWhereEqualTo("article", article);
        query3.addWhereEqualTo("user", user);
        query3.count(DianZan.class, new CountListener() {
            @Override
            public void done(Integer count, BmobException e) {
                if (e == null && count != null) {
                    if (count > 0) {
                        hasDZ = true;
                        dz.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clicks on these items reach onMenuItemClick through the toolbar listener set in
        // onCreate.
        getMenuInflater().inflate(R.menu.menu_article_det, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The shared text is the app's about_us string, not the article's own text.
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_us));//分享的内容
            startActivity(Intent.createChooser(sendIntent, "分享"));
        }
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Handles both the like and the collect rows, which onCreate registered with this
        // listener; a guest is sent to login first.
        if (!LoginUtil.isLogin()) {
            LoginUtil.goToLogin();
            return;
        }

        switch (v.getId()) {
            case R.id.article_detail_sc_layout:
                // Skips when this user already collected the article, found by the startup count
                // query or by an earlier tap on this page.
                if (hasSC) return;
                // The flag is set before any network call, so a quick second tap returns at the
                // check above.
                hasSC = true;

                sc.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.qmui_config_color_red)));
                // A missing count starts from 0, so the first collect shows 1.
                int scTimes = article.getScTimes() == null ? 0 : article.getScTimes();
                scTimes++;
                scNumber.setText(String.valueOf(scTimes));
                article.setScTimes(scTimes);
                // Adds one to the stored scTimes of this objectId, whatever this page shows.
                Article a = new Article();
                a.increment("scTimes");
                a.update(article.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        Logs.e(e == null ? "null" : e.getMessage());
                    }
                });
                // A Store row linking article and user, which the count query in
                // get2CommentsAndCount finds on later visits to mark it collected.
                Store store = new Store();
                store.setArticle(article);
                store.setUser(user);
                store.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        Logs.e(s + e);
                    }
                });
                break;
            case R.id.article_detail_dz_layout:
                // Skips when this user already liked the article, found by the startup count query
                // or by an earlier tap on this page.
                if (hasDZ) return;
                hasDZ = true;
                dz.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                // A missing count starts from 0, so the first like shows 1.
                int dzTimes = article.getDzTimes() == null ? 0 : article.getDzTimes();
                dzTimes++;
                dzNumber.setText(String.valueOf(dzTimes));
                article.setDzTimes(dzTimes);
                // Adds one to the stored dzTimes of this objectId, whatever this page shows.
                Article a2 = new Article();
                a2.increment("dzTimes");
                a2.update(article.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        Logs.e(e == null ? "null" : e.getMessage());
                    }
                });
                // A DianZan row linking article and user, which the like count query finds on
                // later visits.
                DianZan dianZan = new DianZan();
                dianZan.setArticle(article);
                dianZan.setUser(user);
                dianZan.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        Logs.e(s + e);
                    }
                });
                break;
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The article carries the counts raised on this page, or the copy reloaded by refreshData.
        intent.putExtra("article", article);
        // Callers must read the intent data rather than rely on an OK code.
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }

    /**
     * The View parameter matches the signature a layout click handler needs; a guest is sent to
     * login instead of seeing the dialog.
     */
    public void addComment(View view) {
        if (!LoginUtil.isLogin()) {
            LoginUtil.goToLogin();
            return;
        }

        CommentSubmitDialog dialog = new CommentSubmitDialog(this, article);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .asCustom(dialog)
                .show();
        // The listener is attached after the dialog is shown; a successful submit reloads the
        // article so counts and the top comments include the new one.
        dialog.setOnSubmitListener(new CommentSubmitDialog.SubmitListener() {
            @Override
            public void success(Comment comment) {
                //刷新页面
                refreshData();
            }
        });
    }

    /**
     * Reloads the article by objectId with its author; on error the page keeps its current data.
     */
    private void refreshData() {
        BmobQuery<Article> query = new BmobQuery<>();
        query.include("author");
        query.getObject(article.getObjectId(), new QueryListener<Article>() {
            @Override
            public void done(Article article, BmobException e) {
                if (e == null) {
                    setData(article);
                    // The field must be replaced before get2CommentsAndCount, which reads it for
                    // its queries and for the comment total.
                    ArticleDetailActivity.this.article = article;
                    get2CommentsAndCount();
                }
            }
        });
    }

    /**
     * Opens the full comment list in a dialog that stays put when the keyboard opens; a guest is
     * sent to login instead.
     */
    public void moreComment(View view) {
        if (!LoginUtil.isLogin()) {
            LoginUtil.goToLogin();
            return;
        }
        CommentDialog dialog = new CommentDialog(this, article);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .moveUpToKeyboard(false)
                .asCustom(dialog)
                .show();
        // When the dialog reports a change, the page reloads the article and its top comments.
        dialog.setOnDismissListener(new CommentDialog.DismissListener() {
            @Override
            public void change() {
                refreshData();
            }
        });
    }
}
