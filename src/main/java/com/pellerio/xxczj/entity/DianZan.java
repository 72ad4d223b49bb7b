package com.pellerio.xxczj.entity;

import cn.bmob.v3.BmobObject;

/**
 * One 点赞 row: links a user to an article.
 */
public class DianZan extends BmobObject {
    private Article article;
    private User user;

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
