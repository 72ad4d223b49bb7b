/*
 * Lists the current user's saved Store records from Bmob in pages of ten, newest first, in a
 * pull-to-refresh list. A page counter drives every fetch. loadData runs once at start with page
 * 0, from the load-more footer after the counter is incremented, and from pull-to-refresh after it
 * is reset. The shared callback replaces the rows on page 0 and appends them otherwise. Tapping a
 * row opens the article detail screen with the row position as request code, so onActivityResult
 * can write the returned article back into that same row.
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
import com.pellerio.xxczj.adapter.MySCAdapter;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Store;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.List;

/**
 * 我的收藏
 */
public class MyStoreActivity extends BaseActivity {

    private Toolbar toolbar;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QMUIEmptyView emptyView;
    private MySCAdapter scAdapter;
    /**
     * Zero-based page index; the query skips 10 × page rows, and only the load-more, refresh and
     * failure paths change it.
     */
    private int page;

    /**
     * Row last opened, kept so onActivityResult can patch its article; each tap overwrites it.
     */
    private Store clickedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        toolbar = findViewById(R.id.my_store_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.my_store_refresh_layout);
        recyclerView = findViewById(R.id.my_store_recyclerView);
        emptyView = findViewById(R.id.my_store_emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        scAdapter = new MySCAdapter();
        recyclerView.setAdapter(scAdapter);

        // The loading indicator stays up until the first response, because the callback hides it
        // on success and on failure alike.
        emptyView.setLoadingShowing(true);
        loadData();

        scAdapter.getLoadMoreModule().setEnableLoadMore(true);
        scAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the fetch so loadData reads the next page; e.g. after pages 0
                // and 1 this asks for skip 20.
                page += 1;
                loadData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 0 so the callback replaces the adapter's rows instead of appending
                // to them.
                page = 0;
                loadData();
            }
        });

        scAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                clickedItem = (Store) adapter.getItem(position);
                if (clickedItem != null) {
                    Logs.d(clickedItem.toString());
                    Intent intent = new Intent(MyStoreActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("article", clickedItem.getArticle());
                    // The position doubles as request code so the returned article can be put back
                    // into the same row.
                    startActivityForResult(intent, position);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result that carries an Intent is handled; its article, as the detail
        // screen left it, replaces the one inside the clicked Store.
        if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                Article article = (Article) data.getSerializableExtra("article");
                clickedItem.setArticle(article);
                scAdapter.setData(requestCode, clickedItem);
            }
        }
    }

    private void loadData() {
        BmobQuery<Store> query = new BmobQuery<>();
        // Only Store rows whose user pointer is the logged-in user match; include pulls the
        // article and its author into the same response, so the rows and the detail screen need no
        // further fetch.
        query.addWhereEqualTo("user", BmobUser.getCurrentUser(User.class));
        query.include("article,article.author");
        // Ten rows per page, newest createdAt first; page 2 means skip 20, which gives rows 21 to
        // 30.
        query.setLimit(10).setSkip(10 * page).order("-createdAt").findObjects(new FindListener<Store>() {
            @Override
            public void done(List<Store> list, BmobException e) {
                emptyView.setLoadingShowing(false);
                if (e == null) {
                    if (page == 0) {
                        scAdapter.setNewInstance(list);
                    } else {
                        scAdapter.addData(list);
                    }
                    // A page shorter than ten means no more rows exist, so the footer stops
                    // asking; e.g. 7 rows ends paging, while exactly 10 keeps it on even if the
                    // next page then comes back empty.
                    if (list.size() < 10) {
                        scAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        scAdapter.getLoadMoreModule().loadMoreComplete();
                    }

                    if (list.size() == 0) {
                        // The empty title only appears when nothing at all is listed, not when a
                        // later page is merely empty.
                        if (scAdapter.getData().size() == 0) {
                            emptyView.setTitleText("什么也没有");
                        }
                    } else {
                        // Rows came, so the empty text is cleared.
                        emptyView.setTitleText("");
                    }

                } else {
                    // The full-screen error with its retry button is used only when the first page
                    // fails and no rows are on screen; otherwise the footer's fail state carries
                    // the error.
                    if (page == 0) {
                        if (scAdapter.getData().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setTitleText("网络异常");
                            emptyView.setButton("点我重新获取", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hidden again while retrying, and loadData runs with page
                                    // still at 0.
                                    emptyView.setVisibility(View.GONE);
                                    loadData();
                                }
                            });
                        }
                    }
                    // A failed later page is stepped back, so the footer's retry fetches it again.
                    if (page > 0) page--;
                    scAdapter.getLoadMoreModule().loadMoreFail();
                }
                // The refresh spinner is stopped on every response, success or failure.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
