/*
 * Bean whose fields are public with getters only; parseResponse binds pageinfo straight into these
 * fields.
 */
package com.altalor.shiyike.netapi.typedef;

/**
 * Paging of a list reply: index is the current page (from 1), size the page size, count the
 * number of pages and total the number of items.
 */
public class JsPageInfo {
    /**
     * All four read 0 when the reply omits them.
     */
    public int index;
    public int size;
    public int count;
    public int total;

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
