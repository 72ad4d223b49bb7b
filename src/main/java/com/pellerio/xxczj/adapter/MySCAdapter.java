/*
 * Binds each Store record, one saved article, to the same row layout the article tabs use. It
 * unwraps the record's Article and shows its title, content, author details, an optional cover
 * picture, view/like/comment counters and creation time. Nothing but the linked article is read
 * from the Store.
 */
package com.pellerio.xxczj.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Store;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.util.BmobUtil;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class MySCAdapter extends BaseQuickAdapter<Store, BaseViewHolder> implements LoadMoreModule {
    public MySCAdapter() {
        super(R.layout.adapter_tab_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Store item) {
        Article article = item.getArticle();

        GTextView title = holder.getView(R.id.item_tab_title);
        QMUIRadiusImageView head = holder.getView(R.id.item_tab_head);
        GTextView content = holder.getView(R.id.item_tab_content);
        GTextView sign = holder.getView(R.id.item_tab_sign);
        GTextView readAndLike = holder.getView(R.id.item_tab_read_and_like);
        GTextView time = holder.getView(R.id.item_tab_time);
        GTextView name = holder.getView(R.id.item_tab_name);
        QMUIRadiusImageView fbPic = holder.getView(R.id.item_tab_fbPic);

        title.setText(article.getTitle());

        // A missing author leaves the name, avatar and sign views untouched.
        User author = article.getAuthor();
        if (author!=null){
            name.setText(author.getNickName()==null?"无名之人":author.getNickName());
            // The uploaded head image takes precedence over the avatar URL.
            if (author.getHeadImage()!=null){
                Glide.with(head).load(author.getHeadImage().getUrl()).into(head);}
            else if (author.getAvatarUrl()!=null){
                Glide.with(head).load(author.getAvatarUrl()).into(head);
            }
            sign.setText(author.getSign());
        }

        // The cover view is set to GONE when the article has no picture, so it takes no space. It
        // is set back to VISIBLE otherwise, because recycled rows may carry the hidden state over.
        if (article.getFmPic()!=null){
            fbPic.setVisibility(View.VISIBLE);
            Glide.with(fbPic).load(article.getFmPic().getFileUrl()).into(fbPic);
        }else {
            fbPic.setVisibility(View.GONE);
        }
        content.setText(article.getContent());
        // Each counter falls back to 0 when null. For example, views 12, likes null and comments 3
        // display 12, 0 and 3 after their fixed labels, separated by bullets.
        readAndLike.setText("浏览"+(article.getLlTimes()==null?0:article.getLlTimes())+" •  点赞"+(article.getDzTimes()==null?0:article.getDzTimes())+" •  评论"+(article.getPlTimes()==null?0:article.getPlTimes()));
        // The article's creation time is shown, not the time it was saved.
        time.setText(BmobUtil.parseTime(article.getCreatedAt()));
    }
}
