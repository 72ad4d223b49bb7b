/*
 * Binds each of the user's own comments to a row that shows the commented article above the
 * comment itself. The article's title and content and its author's name, avatar and sign come from
 * the comment's linked Article. The creation time, comment text and like count come from the
 * Comment.
 */
package com.pellerio.xxczj.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.util.BmobUtil;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class MyCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> implements LoadMoreModule {
    public MyCommentAdapter() {
        super(R.layout.adapter_my_comment);
    }

    @Override
    protected void convert(BaseViewHolder holder, Comment item) {
        // The upper part of the row is filled from this linked article rather than from the
        // comment.
        Article article = item.getArticle();

        GTextView title = holder.getView(R.id.item_tab_title);
        QMUIRadiusImageView head = holder.getView(R.id.item_tab_head);
        GTextView content = holder.getView(R.id.item_tab_content);
        GTextView sign = holder.getView(R.id.item_tab_sign);
        GTextView time = holder.getView(R.id.item_my_comment_time);
        GTextView name = holder.getView(R.id.item_tab_name);
        GTextView my_content = holder.getView(R.id.item_my_comment_text);
        GTextView dz_times = holder.getView(R.id.item_my_comment_dz_times);

        title.setText(article.getTitle());
        User author = article.getAuthor();
        if (author!=null){
            name.setText(author.getNickName()==null?"无名之人":author.getNickName());
            // The avatar uses the uploaded head image first, then the avatar URL, and loads
            // nothing if both are null.
            if (author.getHeadImage()!=null){
                Glide.with(head).load(author.getHeadImage().getUrl()).into(head);}
            else if (author.getAvatarUrl()!=null){
                Glide.with(head).load(author.getAvatarUrl()).into(head);
            }
            sign.setText(author.getSign());
        }

        content.setText(article.getContent());
        // This time is when the comment was created, not when the article was published.
        time.setText(BmobUtil.parseTime(item.getCreatedAt()));
        my_content.setText(item.getContent());
        // A null like count is written as 0, so 3 likes puts "3" between the fixed prefix and
        // suffix.
        dz_times.setText("此评论收到"+(item.getDzTimes()==null?0:item.getDzTimes())+"次点赞");
    }
}
