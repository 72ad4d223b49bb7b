/*
 * Lists the comments written by the current Bmob user, newest first, ten per request, with
 * pull-to-refresh and load-more driven by the shared page field. Refresh sets page to 0, load-more
 * increments it, and the loadData callback replaces rows on page 0, appends them otherwise, and
 * steps a failed later page back. Tapping a comment stores it in clickedItem and opens
 * ArticleDetailActivity with the comment's article, using the row position as request code.
 * onActivityResult puts the returned article into that stored comment and writes it back at the
 * same position.
 */
package com.pellerio.xxczj.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.beiyun.library.util.Logs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.MyCommentAdapter;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.List;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActivity {

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QMUIEmptyView emptyView;
    private MyCommentAdapter myCommentAdapter;
    /**
     * Zero-based page index; the query skips 10 * page comments, e.g. page 1 starts at the 11th.
     */
    private int page = 0;
    /**
     * Set on each row tap and read in onActivityResult; it is the object whose article gets
     * replaced there.
     */
    private Comment clickedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        //toolbar
        toolbar = findViewById(R.id.my_comment_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommentActivity.this.finish();
            }
        });

        //控件初始化
        refreshLayout = findViewById(R.id.my_comment_refresh_layout);
        recyclerView = findViewById(R.id.my_comment_recyclerView);
        emptyView = findViewById(R.id.my_comment_emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myCommentAdapter = new MyCommentAdapter();
        recyclerView.setAdapter(myCommentAdapter);
        // The loading indicator shows until the first query callback, success or failure.
        emptyView.setLoadingShowing(true);

        //加载数据
        loadData();

        //上拉加载更多
        myCommentAdapter.getLoadMoreModule().setEnableLoadMore(true);
        // These listeners are attached after the first request is sent; that request's result
        // comes back through an asynchronous callback.
        myCommentAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more advances the page first; a failed load moves it back.
                page++;
                loadData();
            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 0 so the callback replaces the list rather than appending to it.
                page = 0;
                loadData();
            }
        });

        //item点击事件，进入文章详情
        myCommentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                clickedItem = (Comment) adapter.getItem(position);
                if (clickedItem != null) {
                    Logs.d(clickedItem.toString());
                    Intent intent = new Intent(MyCommentActivity.this, ArticleDetailActivity.class);
                    // The article sent is the one embedded in the comment, which loadData fetched
                    // together with its author.
                    intent.putExtra("article", clickedItem.getArticle());
                    // Using the position as request code lets onActivityResult find the row to
                    // update.
                    startActivityForResult(intent, position);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports back with RESULT_CANCELED. The returned article is placed into
        // the stored comment, and that comment replaces the row at requestCode. A recreated screen
        // has no stored comment; its onCreate reloads the rows instead.
        if (resultCode == RESULT_CANCELED && data != null && clickedItem != null) {
            Article article = (Article) data.getSerializableExtra("article");
            clickedItem.setArticle(article);
            myCommentAdapter.setData(requestCode, clickedItem);
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {
        BmobQuery<Comment> bmobQuery = new BmobQuery<>();
        // Only comments whose author pointer is the current user, read at each request.
        bmobQuery.addWhereEqualTo("author", BmobUser.getCurrentUser(User.class));
        // Comma-separated include paths return each comment's article and that article's author as
        // full objects instead of pointers.
        bmobQuery.include("article,article.author");
        // Ten per page, newest first; skip grows by ten per page, e.g. page 2 skips 20.
        bmobQuery
                .setLimit(10)
                .setSkip(10 * page)
                .order("-createdAt")
                .findObjects(new FindListener<Comment>() {
                    @Override
                    public void done(List<Comment> list, BmobException e) {
                        emptyView.setLoadingShowing(false);
                        if (e == null) {
                            // Page 0 replaces all rows, so a refresh drops earlier pages; other
                            // pages are appended.
                            if (page == 0) {
                                myCommentAdapter.setNewInstance(list);
                            } else {
                                myCommentAdapter.addData(list);
                            }
                            // Fewer than 10 rows means no further page; exactly 10 keeps load-more
                            // open, so the next request may return none and end it then.
                            if (list.size() < 10) {
                                myCommentAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                myCommentAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            // The empty title is set only when no comments exist at all, and is
                            // cleared once rows come.
                            if (list.size() == 0 && myCommentAdapter.getData().size() == 0) {
                                emptyView.setTitleText("什么也没有");
                            } else {
                                emptyView.setTitleText("");
                            }
                        } else {
                            // Only a failed first page with an empty list gets the full-screen
                            // error and retry button, whose retry runs loadData with page still 0;
                            // any other failure is reported in the load-more footer.
                            if (page == 0 && myCommentAdapter.getData().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setTitleText("网络异常");
                                emptyView.setButton("点我重新获取", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        emptyView.setVisibility(View.GONE);
                                        loadData();
                                    }
                                });
                            }
                            // A failed later page is stepped back, so the footer's retry fetches it again.
                            if (page > 0) page--;
                            myCommentAdapter.getLoadMoreModule().loadMoreFail();
                        }
                        //取消刷新动画
                        if (refreshLayout.isRefreshing()) {
                            // Stops the pull-to-refresh spinner after either outcome.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }
}
