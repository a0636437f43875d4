/*
 * Bean for one notice with id, title and content. id reads 0 and the strings read null when the
 * reply omits them.
 */
package com.altalor.shiyike.netapi.typedef;

/**
 * A notice; content is HTML.
 */
public class JsMsgInfo {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
