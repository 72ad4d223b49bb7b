/*
 * Binds each Comment to one row of the comment list: the author's avatar and nickname, the comment
 * text, its like count, a formatted creation time and a like icon tinted by the item's liked flag.
 * BaseQuickAdapter calls convert for every row it binds. LoadMoreModule lets the list append
 * further pages of comments.
 */
package com.pellerio.xxczj.adapter;

import android.content.res.ColorStateList;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.util.BmobUtil;
import com.pellerio.xxczj.view.GImageView;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> implements LoadMoreModule {
    public CommentAdapter() {
        super(R.layout.adapter_comment);
    }

    @Override
    protected void convert(BaseViewHolder holder, Comment item) {
        QMUIRadiusImageView head = holder.getView(R.id.item_comment_adapter_head);
        QMUIAlphaTextView name = holder.getView(R.id.item_comment_adapter_name);
        LinearLayout dz_layout = holder.getView(R.id.item_comment_adapter_dz_layout);
        GImageView dz_image = holder.getView(R.id.item_comment_adapter_dz_image);
        GTextView dz_count = holder.getView(R.id.item_comment_adapter_dz_count);
        QMUIAlphaTextView dz_content = holder.getView(R.id.item_comment_adapter_dz_content);
        GTextView time = holder.getView(R.id.item_comment_adapter_time);

        User author = item.getAuthor();
        // With no author, the avatar and name views are left as they are.
        if (author!=null){
            // Avatar source order: an uploaded head image comes first, then the avatar URL. If
            // both are null, no image load is started.
            if (author.getHeadImage()!=null){
                Glide.with(head).load(author.getHeadImage().getUrl()).into(head);
            }else if (author.getAvatarUrl()!=null){
                Glide.with(head).load(author.getAvatarUrl()).into(head);
            }
            // A null nickname falls back to a fixed placeholder name.
            name.setText(author.getNickName()==null?"无名之人":author.getNickName());
        }

        dz_content.setText(item.getContent());
        // A null like count is shown as 0. For example, null gives "0" and 5 gives "5".
        dz_count.setText(String.valueOf(item.getDzTimes()==null?0:item.getDzTimes()));
        time.setText(BmobUtil.parseTime(item.getCreatedAt()));

        // Only the tint changes, not the drawable. The icon uses the primary color when isDz() is
        // true and light gray otherwise. Both branches set a tint, so a recycled row never keeps
        // the previous item's color.
        if (item.isDz()){
            dz_image.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
        }else {
            dz_image.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.lightgray)));
        }
    }
}
