/*
 * Article record stored as a Bmob object. It holds type, title and body text, two pictures kept as
 * BmobFile references, four view, like, favourite and comment counters, and a linked User as
 * author. Apart from toString, every member is a plain getter or setter over one field.
 */
package com.pellerio.xxczj.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Article extends BmobObject {
    private String type;//类型
    private String title;//标题
    private String content;//内容
    private BmobFile fmPic;//封面图
    private BmobFile nrPic;//内容图
    /**
     * The counters are boxed Integer values, so an article whose counts were never set reads them
     * as null rather than zero, and arithmetic on them needs a null check first.
     */
    private Integer llTimes;//浏览次数
    private Integer dzTimes;//点赞次数；
    private Integer scTimes;//收藏次数
    private Integer plTimes;//评论次数
    private User author;

    public BmobFile getFmPic() {
        return fmPic;
    }

    public void setFmPic(BmobFile fmPic) {
        this.fmPic = fmPic;
    }

    public BmobFile getNrPic() {
        return nrPic;
    }

    public void setNrPic(BmobFile nrPic) {
        this.nrPic = nrPic;
    }

    public Integer getPlTimes() {
        return plTimes;
    }

    public void setPlTimes(Integer plTimes) {
        this.plTimes = plTimes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getLlTimes() {
        return llTimes;
    }

    public void setLlTimes(Integer llTimes) {
        this.llTimes = llTimes;
    }

    public Integer getDzTimes() {
        return dzTimes;
    }

    public void setDzTimes(Integer dzTimes) {
        this.dzTimes = dzTimes;
    }

    public Integer getScTimes() {
        return scTimes;
    }

    public void setScTimes(Integer scTimes) {
        this.scTimes = scTimes;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    /**
     * Lists the text fields, three of the counters and the author, but leaves out fmPic, nrPic and
     * plTimes.
     */
    @Override
    public String toString() {
        return "Article{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", llTimes=" + llTimes +
                ", dzTimes=" + dzTimes +
                ", scTimes=" + scTimes +
                ", author=" + author +
                '}';
    }
}
