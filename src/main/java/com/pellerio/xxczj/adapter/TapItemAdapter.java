/*
 * Binds each Article in a home tab's list to the shared tab-item row. The row shows title,
 * content, the author's nickname, avatar and sign, an optional cover image, view/like/comment
 * counters and a formatted creation time. It fills the same views as MySCAdapter, but the list
 * item is the Article itself.
 */
package com.pellerio.xxczj.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.util.BmobUtil;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class TapItemAdapter extends BaseQuickAdapter<Article, BaseViewHolder> implements LoadMoreModule {
    public TapItemAdapter() {
        super(R.layout.adapter_tab_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Article item) {
        GTextView title = holder.getView(R.id.item_tab_title);
        QMUIRadiusImageView head = holder.getView(R.id.item_tab_head);
        GTextView content = holder.getView(R.id.item_tab_content);
        GTextView sign = holder.getView(R.id.item_tab_sign);
        GTextView readAndLike = holder.getView(R.id.item_tab_read_and_like);
        GTextView time = holder.getView(R.id.item_tab_time);
        GTextView name = holder.getView(R.id.item_tab_name);
        QMUIRadiusImageView fbPic = holder.getView(R.id.item_tab_fbPic);

        title.setText(item.getTitle());
        // A null nickname is replaced by a fixed placeholder name.
        name.setText(item.getAuthor().getNickName()==null?"无名之人":item.getAuthor().getNickName());
        // The head image wins over the avatar URL. When both are null, no load is requested.
        if (item.getAuthor().getHeadImage()!=null){
            Glide.with(head).load(item.getAuthor().getHeadImage().getUrl()).into(head);}
        else if (item.getAuthor().getAvatarUrl()!=null){
            Glide.with(head).load(item.getAuthor().getAvatarUrl()).into(head);
        }

        // The cover view is hidden with GONE when there is no picture and shown again when there
        // is one, so recycled rows match their current item.
        if (item.getFmPic()!=null){
            fbPic.setVisibility(View.VISIBLE);
            Glide.with(fbPic).load(item.getFmPic().getFileUrl()).into(fbPic);
        }else {
            fbPic.setVisibility(View.GONE);
        }
        content.setText(item.getContent());
        sign.setText(item.getAuthor().getSign());
        // Null counters display as 0. For example, 40 views, 2 likes and a null comment count show
        // 40, 2 and 0 after their fixed labels.
        readAndLike.setText("浏览"+(item.getLlTimes()==null?0:item.getLlTimes())+" •  点赞"+(item.getDzTimes()==null?0:item.getDzTimes())+" •  评论"+(item.getPlTimes()==null?0:item.getPlTimes()));
        // The creation time is passed through BmobUtil.parseTime before display.
        time.setText(BmobUtil.parseTime(item.getCreatedAt()));
    }
}
