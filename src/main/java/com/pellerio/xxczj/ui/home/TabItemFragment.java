/*
 * Lists the articles of one type, passed through newInstance, ten per page from a Bmob query
 * sorted newest first. onCreate reads the type, onViewCreated wires load-more, swipe refresh, item
 * clicks and scroll forwarding, then posts the first loadData. The page field is shared by the
 * load-more listener, which increments it, and by refresh, which resets it to 0. It is also shared
 * by the callback, which replaces the list on page 0, appends otherwise, and steps back on
 * failure. A tapped row opens ArticleDetailActivity with its position as request code so
 * onActivityResult can put the returned article back in that row.
 */
package com.pellerio.xxczj.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Logs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.TapItemAdapter;
import com.pellerio.xxczj.base.BaseFragment;
import com.pellerio.xxczj.entity.Article;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopRecyclerView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.List;

public class TabItemFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String ARG_PARAM = "type";
    private QMUIContinuousNestedTopRecyclerView tab_recycleView;
    private QMUIEmptyView emptyView;
    /**
     * Stays null if the fragment was created without arguments.
     */
    private String type;

    private TapItemAdapter tapItemAdapter;
    private int  page;
    private SwipeRefreshLayout tab_refreshLayout;

    /**
     * Storing the type in the arguments Bundle lets it survive when the framework recreates the
     * fragment.
     */
    public static TabItemFragment newInstance(String type) {
        TabItemFragment fragment = new TabItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logs.e("onViewCreated--------------------");

        emptyView = view.findViewById(R.id.tab_empty);
        // The spinner is shown at once because the first load is only posted and runs later.
        emptyView.setLoadingShowing(true);
        tab_recycleView = view.findViewById(R.id.tab_recycleView);


        tab_recycleView.setLayoutManager(new LinearLayoutManager(mainActivity));

        tab_recycleView.setNestedScrollingEnabled(true);
        tapItemAdapter = new TapItemAdapter();
        tab_recycleView.setAdapter(tapItemAdapter);
        tapItemAdapter.getLoadMoreModule().setEnableLoadMore(true);

        // Load-more increments page before loading so the query skips rows already shown.
        tapItemAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadData();
            }
        });
        tab_refreshLayout = view.findViewById(R.id.tab_refreshLayout);
        tab_refreshLayout.setColorSchemeColors(Apps.getColor(R.color.colorMainbbg), Apps.getColor(R.color.deeppink));
        tab_refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the callback replace the whole list instead of
                // appending.
                page = 0;
                loadData();
            }
        });
        tapItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {

                Article item = (Article) baseQuickAdapter.getItem(i);
                if (item != null) {
                    Logs.d(item.toString());
                    Intent intent = new Intent(mainActivity, ArticleDetailActivity.class);
                    intent.putExtra("article", item);
                    // Started from the fragment so the result comes back to this fragment's
                    // onActivityResult with the row position as request code.
                    startActivityForResult(intent, i);
                }
            }
        });

        tab_recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(
                    RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // When a listener is set it receives the list's current scroll offset and this
                // step's vertical delta.
                if (mListener != null) {
                    mListener.onScrolled(tab_recycleView.getCurrentScroll(), dy);
                }
            }
        });


        // Posting defers the first load to the view's message queue, so it runs after
        // onViewCreated has finished wiring everything.
        tab_recycleView.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned article replaces the row whose position was used as the request code.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            Article article = (Article) data.getSerializableExtra("article");
            tapItemAdapter.setData(requestCode, article);
        }
    }

    private void loadData() {

        BmobQuery<Article> query = new BmobQuery<>();

        query.include("author");

        query.addWhereEqualTo("type", type);
        // Ten rows per page with a skip of page * 10, so page 2 returns rows 21 to 30.
        query.setLimit(10).setSkip(page * 10);
        query.order("-createdAt").findObjects(new FindListener<Article>() {
            @Override
            public void done(List<Article> list, BmobException e) {
                emptyView.setLoadingShowing(false);
                if (e == null) {
                    if (page == 0) {
                        tapItemAdapter.setNewInstance(list);
                    } else {
                        tapItemAdapter.addData(list);
                    }
                    // Fewer than ten rows means no more pages, e.g. 4 rows calls loadMoreEnd,
                    // while a full page keeps load-more active.
                    if (list.size() < 10) {
                        tapItemAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        tapItemAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                    // The empty text needs both an empty page and an empty adapter, so an empty
                    // later page leaves existing rows without the message.
                    if (list.size() == 0 && tapItemAdapter.getData().size() == 0) {
                        emptyView.setTitleText("什么也没有");
                    } else {
                        emptyView.setTitleText("");
                    }
                } else {
                    // The full-screen error with a retry button appears only when the first page
                    // fails and the list is empty; the retry hides it and reloads page 0.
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
                // Runs on both success and failure so the swipe-refresh spinner always stops after
                // a load.
                if (tab_refreshLayout.isRefreshing()) {
                    tab_refreshLayout.setRefreshing(false);
                }
            }
        });
    }


}
