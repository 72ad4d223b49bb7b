/*
 * Lists the articles written by the current Bmob user, newest first, ten per request, with
 * pull-to-refresh and load-more. The page field is shared: refresh resets it to 0, load-more
 * increments it, and the loadData callback uses it to choose between replacing and appending rows
 * and steps it back after a failed later page. Tapping a row opens ArticleDetailActivity with that
 * article, using the row position as request code, and onActivityResult writes the returned
 * article back into that row.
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

import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Logs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.TapItemAdapter;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.List;

/**
 * 我的文章
 */
public class MyArticleActivity extends BaseActivity {

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QMUIEmptyView emptyView;
    private TapItemAdapter tapItemAdapter;
    /**
     * Zero-based page index; loadData skips 10 * page rows, so page 3 starts at the 31st article.
     */
    private int page = 0;
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        toolbar = findViewById(R.id.my_article_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyArticleActivity.this.finish();
            }
        });

        refreshLayout = findViewById(R.id.my_article_refresh_layout);
        recyclerView = findViewById(R.id.my_article_recyclerView);
        emptyView = findViewById(R.id.my_article_emptyView);
        // The loading indicator stays until the first query callback turns it off, whatever the
        // outcome.
        emptyView.setLoadingShowing(true);
        tapItemAdapter = new TapItemAdapter();
        recyclerView.setAdapter(tapItemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置上拉加载更多
        tapItemAdapter.getLoadMoreModule().setEnableLoadMore(true);
        tapItemAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and moved back if the request fails.
                page++;
                loadData();
            }
        });

        user = BmobUser.getCurrentUser(User.class);

        //设置下拉刷新
        refreshLayout.setColorSchemeColors(Apps.getColor(R.color.colorMainbbg), Apps.getColor(R.color.deeppink));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the callback replace the whole list instead of appending to
                // it.
                page = 0;
                loadData();
            }
        });

        //加载数据
        loadData();

        //item点击事件，进入文章详情
        tapItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Article article = (Article) adapter.getItem(position);
                if (article != null) {
                    Logs.d(article.toString());
                    Intent intent = new Intent(MyArticleActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("article", article);
                    // The row position doubles as request code so the returned article can be put
                    // back at the same index.
                    startActivityForResult(intent, position);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CANCELED result carrying data is handled; the serialized article under
        // "article" replaces the row at requestCode.
        if (resultCode == RESULT_CANCELED && data != null) {
            Article article = (Article) data.getSerializableExtra("article");
            tapItemAdapter.setData(requestCode, article);
        }
    }


    private void loadData() {
        BmobQuery<Article> bmobQuery = new BmobQuery<>();
        // Asks Bmob to return each article's author as a full object rather than only as a
        // pointer.
        bmobQuery.include("author");
        User user = BmobUser.getCurrentUser(User.class);
        // Filters to articles whose author pointer is the user read here, at the time of each
        // request.
        bmobQuery.addWhereEqualTo("author", user);
        // Ten rows per page, newest first by createdAt; for example page 2 skips 20 and returns
        // rows 21 to 30.
        bmobQuery.setLimit(10)
                .setSkip(10 * page)
                .order("-createdAt")
                .findObjects(new FindListener<Article>() {
                    @Override
                    public void done(List<Article> list, BmobException e) {
                        Logs.e("------" + list + e);
                        emptyView.setLoadingShowing(false);
                        if (e == null) {
                            // Page 0 replaces the rows, which is how refresh and the first load
                            // discard old data; later pages are appended.
                            if (page == 0) {
                                tapItemAdapter.setNewInstance(list);
                            } else {
                                tapItemAdapter.addData(list);
                            }
                            // A short page, e.g. 7 rows, marks the end; a full page of 10 leaves
                            // load-more open, so a total that is a multiple of 10 costs one more
                            // request that returns 0 rows.
                            if (list.size() < 10)
                                tapItemAdapter.getLoadMoreModule().loadMoreEnd();
                            else
                                tapItemAdapter.getLoadMoreModule().loadMoreComplete();
                            // The "nothing here" title shows only when the list is empty as a
                            // whole, not when a later page is empty, and is cleared once rows come.
                            if (list.size() == 0 && tapItemAdapter.getData().size() == 0) {
                                emptyView.setTitleText("什么也没有");
                            } else {
                                emptyView.setTitleText("");
                            }
                        } else {
                            // The full-screen error with a retry button is used only when the
                            // first page fails and nothing is shown; its retry reloads with page
                            // still 0. Otherwise the failure goes to the load-more footer.
                            if (page == 0 && tapItemAdapter.getData().size() == 0) {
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
                            tapItemAdapter.getLoadMoreModule().loadMoreFail();
                        }
                        //取消刷新动画
                        if (refreshLayout.isRefreshing()) {
                            // Runs after either outcome, so a pull-to-refresh spinner stops once
                            // its request answers.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }


}
