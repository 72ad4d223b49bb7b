/*
 * Searches articles whose title exactly equals the typed text with a Bmob query and shows them
 * five at a time in a list that loads further pages as the user scrolls. The page field is shared
 * state: the fab resets it to 0 and the load-more listener increments it before calling loadData.
 * The query callback then replaces the list on page 0 and appends on later pages. Tapping a row
 * opens ArticleDetailActivity with the row position as request code, and onActivityResult writes
 * the returned article back into that row.
 */
package com.pellerio.xxczj.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.beiyun.library.util.Logs;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.TapItemAdapter;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.view.GEditText;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private GEditText edit;
    private QMUIEmptyView emptyView;
    private TapItemAdapter tapItemAdapter;
    /**
     * Zero-based page index that loadData turns into a skip offset of page * 5, so page 2 skips
     * the first 10 matches.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.search_back).setOnClickListener(this);
        edit = findViewById(R.id.search_edit);
        edit.requestFocus();
        findViewById(R.id.fab).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.search_recyclerView);
        emptyView = findViewById(R.id.search_emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setNestedScrollingEnabled(true);
        tapItemAdapter = new TapItemAdapter();
        recyclerView.setAdapter(tapItemAdapter);
        // With load-more enabled the adapter calls onLoadMore when the list's footer is reached.
        tapItemAdapter.getLoadMoreModule().setEnableLoadMore(true);

        tapItemAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loading so the query skips the rows already shown; the
                // failure branch of the callback steps it back.
                page++;
                loadData();
            }
        });

        tapItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {

                Article item = (Article) baseQuickAdapter.getItem(i);
                if (item != null) {
                    Logs.d(item.toString());
                    Intent intent = new Intent(SearchActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("article", item);
                    // The row position doubles as request code so onActivityResult knows which row
                    // to replace.
                    startActivityForResult(intent, i);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_back) {
            KeyboardUtils.hideSoftInput(this);
            finishPage();
        } else if (id == R.id.fab) {
            // a new search starts from the first page
            page = 0;
            loadData();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned article is applied only when it comes back with RESULT_CANCELED and with
        // data present.
        if (resultCode == RESULT_CANCELED && data != null) {
            Article article = (Article) data.getSerializableExtra("article");
            // requestCode is the adapter position passed when the detail page was started.
            tapItemAdapter.setData(requestCode, article);
        }
    }


    private void loadData() {
        String search = String.valueOf(edit.getText());
        // Empty input only shows an error snackbar, and no query is sent.
        if (TextUtils.isEmpty(search)) {
            SnackbarUtils.with(edit).setMessage("未输入任何内容").showError();
        } else {

            emptyView.setLoadingShowing(true);

            BmobQuery<Article> query = new BmobQuery<>();
            // This is an exact equality match on title, not a substring search.
            query.addWhereEqualTo("title", search);

            // Asks Bmob to return the author pointer filled in with its object rather than just
            // its id.
            query.include("author");

            query.setLimit(5).setSkip(page * 5);
            // The leading minus sorts by createdAt descending, newest first.
            query.order("-createdAt").findObjects(new FindListener<Article>() {
                @Override
                public void done(List<Article> list, BmobException e) {
                    Logs.e("------" + list + e);
                    emptyView.setLoadingShowing(false);
                    if (e == null) {
                        // On page 0 the list is replaced, so a new search drops earlier results.
                        if (page == 0) {
                            tapItemAdapter.setNewInstance(list);
                        } else {
                            tapItemAdapter.addData(list);
                        }
                        // A short page marks the end: 3 rows calls loadMoreEnd and stops further
                        // loading, while exactly 5 calls loadMoreComplete and allows another
                        // request, which may come back empty.
                        if (list.size() < 5) {
                            tapItemAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            tapItemAdapter.getLoadMoreModule().loadMoreComplete();
                        }

                        // The keyboard is hidden only when results arrived, so an empty search
                        // leaves it up for retyping.
                        if (list.size() == 0) {
                            emptyView.setTitleText("什么也没有");
                        } else {
                            emptyView.setTitleText("");
                            KeyboardUtils.hideSoftInput(SearchActivity.this);
                        }

                    } else {
                        // The full-screen error with a retry button appears only when the first
                        // page fails and nothing is displayed; the retry hides it and reruns
                        // loadData with page still 0.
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
                }
            });

        }
    }
}
