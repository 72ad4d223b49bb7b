package com.pellerio.xxczj.entity;

import cn.bmob.v3.BmobObject;

/**
 * A comment row, pointing to its article and its author.
 */
public class Comment extends BmobObject {
    private String content;//内容
    private Article article;
    private User author;
    private Integer dzTimes;//点赞次数
    /**
     * Set when this comment was liked on the current screen. transient, so it is never stored.
     */
    private transient boolean dz;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Integer getDzTimes() {
        return dzTimes;
    }

    public void setDzTimes(Integer dzTimes) {
        this.dzTimes = dzTimes;
    }

    public boolean isDz() {
        return dz;
    }

    public void setDz(boolean dz) {
        this.dz = dz;
    }
}
