/*
 * Bottom popup that loads an article's comments from Bmob twenty at a time, newest first or most
 * liked first. It also lets the user like a comment and opens CommentSubmitDialog to write one.
 * All loading goes through getComments, which reads the shared order and commentPage fields.
 * Load-more raises commentPage. Sorting and a successful submit reset it to 0, so the next result
 * replaces the list instead of being appended. DismissListener.change is called after a like
 * request returns and after a comment is posted, so the owner can refresh its article data.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.util.Logs;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.CommentAdapter;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import java.util.List;

public class CommentDialog extends BottomPopupView implements View.OnClickListener {
    private Article article;
    private GImageView clear, sort, bq;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;

    /**
     * true orders by dzTimes descending; the sort button flips it, and a posted comment sets it
     * back to false.
     */
    private boolean order = false;//false为时间从大到小
    private boolean noneData;
    private QMUIEmptyView emptyView;
    private QMUIRoundLinearLayout commentArea;
    private LinearLayout root;
    private TextView editButton, submitButton;
    private QMUIAlphaTextView title;
    /**
     * Zero-based page index; getComments skips 20 × commentPage rows, so page 2 starts at the 41st
     * comment.
     */
    private int commentPage;
    /**
     * Optional; every use checks for null first.
     */
    private DismissListener dismissListener;

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public CommentDialog(Context context, Article article) {
        super(context);
        this.article = article;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        clear = findViewById(R.id.dialog_article_comment_clear);
        sort = findViewById(R.id.dialog_article_comment_sort);
        commentList = findViewById(R.id.dialog_article_comment_list);
        emptyView = findViewById(R.id.dialog_article_comment_emptyView);
        commentArea = findViewById(R.id.dialog_article_comment_area);
        bq = findViewById(R.id.dialog_article_comment_biaoqing);
        editButton = findViewById(R.id.dialog_article_comment_edit_btn);
        submitButton = findViewById(R.id.dialog_article_comment_submit);
        root = findViewById(R.id.dialog_article_comment_root);
        title = findViewById(R.id.dialog_article_comment_title_text);

        // A null plTimes is shown as 0.
        String text = "全部" + (article.getPlTimes() == null ? "0" : article.getPlTimes()) + "条评论";
        title.setText(text);

        editButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bq.setOnClickListener(this);
        commentArea.setOnClickListener(this);
        clear.setOnClickListener(this);
        sort.setOnClickListener(this);

        // The loading state stays on until the first getComments callback turns it off.
        emptyView.setLoadingShowing(true);
        commentAdapter = new CommentAdapter();
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setAdapter(commentAdapter);
        // Only the like area of each row reports child clicks, so the handler below treats every
        // call as a like tap.
        commentAdapter.addChildClickViewIds(R.id.item_comment_adapter_dz_layout);
        commentAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Comment comment = (Comment) adapter.getItem(position);
                // A comment already marked isDz is ignored, so it cannot be liked twice while this
                // adapter holds it. The row is updated before the server call; if that call fails,
                // the error is only logged and the local like stays.
                if (!comment.isDz()) {
                    comment.setDz(true);
                    comment.setDzTimes(comment.getDzTimes() + 1);
                    commentAdapter.setData(position, comment);
                    // Only the object id is set on the object that is updated; the stored count
                    // goes up by one.
                    Comment tmp = new Comment();
                    tmp.setObjectId(comment.getObjectId());
                    tmp.increment("dzTimes");
                    tmp.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e != null) {
                                Logs.e(e.getMessage());
                            }
                            // change runs whether or not the update succeeded.
                            if (dismissListener != null) {
                                dismissListener.change();
                            }
                        }
                    });
                }
            }
        });
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the query. A failed query keeps the advanced value,
                // so the retry button asks for that same page again.
                commentPage++;
                getComments();
            }
        });
        // The first page is requested 300 ms after onCreate through the list's message queue
        // rather than inline.
        commentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                getComments();
            }
        }, 300);
    }

    /**
     * Builds the query from the current order and commentPage, and includes author so each comment
     * arrives with its author object filled in.
     */
    private void getComments() {
        BmobQuery<Comment> query = new BmobQuery<>();
        query.addWhereEqualTo("article", article);
        query.include("author");
        if (order) {
            query.order("-dzTimes");
        } else {
            query.order("-createdAt");
        }
        // The page size here and the 20 in the loadMoreEnd check below must stay equal, or paging
        // ends early or never ends.
        query.setLimit(20).setSkip(20 * commentPage);
        query.findObjects(new FindListener<Comment>() {
            @Override
            public void done(List<Comment> list, BmobException e) {
                // Turned off on both success and failure.
                emptyView.setLoadingShowing(false);
                if (e == null) {
                    // Page 0 replaces the adapter data, so rows from the other sort order, or from
                    // before a new comment, are dropped; later pages append.
                    if (commentPage == 0) {
                        commentAdapter.setNewInstance(list);
                    } else {
                        commentAdapter.addData(list);
                    }
                    // A short page ends paging. A page of exactly 20 keeps it open; if nothing
                    // follows, the next call returns 0 rows and ends it then.
                    if (list.size() < 20) {
                        commentAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        commentAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                    // An empty result on any page sets noneData and the empty texts; any rows
                    // clear the texts.
                    if (list.size() == 0) {
                        noneData = true;
                        emptyView.setTitleText("暂无评论");
                        emptyView.setDetailText("抢占第一个沙发");
                    } else {
                        emptyView.setTitleText("");
                        emptyView.setDetailText("");
                    }
                } else {
                    // On failure the retry button reloads with the page and order left as they
                    // were.
                    emptyView.setTitleText("网络异常");
                    emptyView.setButton("点击重新获取评论", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setTitleText("");
                            emptyView.setDetailText("");
                            emptyView.setLoadingShowing(true);
                            getComments();
                        }
                    });
                }
            }
        });
    }

    /**
     * This override and the four after it only return the BottomPopupView values.
     */
    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        return super.getPopupWidth();
    }

    @Override
    protected int getPopupHeight() {
        return super.getPopupHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_article_comment_clear:
                dismiss();
                break;
            case R.id.dialog_article_comment_sort:
                sortData(!order);
                break;
            // Tapping the input area, the edit button, the emoji icon or the submit button opens
            // the same submit dialog for this article.
            case R.id.dialog_article_comment_area:
            case R.id.dialog_article_comment_edit_btn:
            case R.id.dialog_article_comment_biaoqing:
            case R.id.dialog_article_comment_submit:
                CommentSubmitDialog dialog = new CommentSubmitDialog(getContext(), article);
                XPopup.Builder builder = new XPopup.Builder(getContext());
                builder.dismissOnTouchOutside(true).asCustom(dialog).show();
                // The listener is attached right after show; the submit dialog reads it only in
                // its save callbacks, which come later.
                dialog.setOnSubmitListener(new CommentSubmitDialog.SubmitListener() {
                    @Override
                    public void success(Comment comment) {
                        // Reloading from page 0 in time order puts the new comment first; order is
                        // reset here without the sort toast.
                        commentPage = 0;
                        emptyView.setLoadingShowing(true);
                        order = false;
                        getComments();
                        // Shows the new count, which the submit dialog set on the shared article.
                        String str = "全部" + article.getPlTimes() + "条评论";
                        title.setText(str);
                        if (dismissListener != null) {
                            dismissListener.change();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Stores the chosen order, restarts from page 0 and reloads, then toasts which order is now in
     * effect.
     */
    private void sortData(boolean order) {
        this.order = order;
        commentPage = 0;
        emptyView.setLoadingShowing(true);
        getComments();
        if (order) {
            ToastUtils.showShort("点赞最多的评论在前面");
        } else {
            ToastUtils.showShort("最新发布的评论在前面");
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_article_comments;
    }


    /**
     * Called by this dialog after a like request finishes and after a comment is posted; it
     * carries no data.
     */
    public interface DismissListener {
        void change();
    }
}
