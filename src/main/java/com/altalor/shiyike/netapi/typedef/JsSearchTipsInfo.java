/*
 * Bean for search tips, holding two lists of keyword strings.
 */
package com.altalor.shiyike.netapi.typedef;

import java.util.List;

/**
 * Search keywords: the popular ones and the user's history.
 */
public class JsSearchTipsInfo {
    /**
     * Both lists stay null, not empty, when the reply omits them, so callers check for null before
     * iterating.
     */
    private List<String> hotlist;
    private List<String> historylist;

    public List<String> getHotlist() {
        return hotlist;
    }

    public void setHotlist(List<String> hotlist) {
        this.hotlist = hotlist;
    }

    public List<String> getHistorylist() {
        return historylist;
    }

    public void setHistorylist(List<String> historylist) {
        this.historylist = historylist;
    }
}
