/*
 * Turns a reply body into JsResponseInfo with parseResponse, which never throws on bad text and
 * always leaves a Data in place. Callers then read status, code and error as strings and ask for
 * beans with parseInfo or parseData. Data keeps info and list as raw JSON text, so each parse call
 * runs fastjson again on that text and returns a new object.
 */
package com.altalor.shiyike.netapi.typedef;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply envelope {"status":..,"code":..,"error":..,"data":{"info":..,"list":..,"pageinfo":..}}.
 * status, code and error are kept as text, and so are data.info and data.list (JSON text), which
 * are parsed into beans on demand.
 */
public class JsResponseInfo {
    private static final String TAG = JsResponseInfo.class.getSimpleName();

    /**
     * Read with getString, so a numeric status or code arrives as its text, e.g. 0 becomes "0".
     */
    public String status;
    public String code;
    public String error;
    /** Never null after parseResponse: an empty Data stands for a missing data section. */
    public Data data;

    /**
     * Never returns null. A body that is not a JSON object gives a reply with no status.
     */
    public static JsResponseInfo parseResponse(String json) {
        JsResponseInfo resp = new JsResponseInfo();
        // Data is created before parsing, so every early return still carries a non-null data.
        resp.data = new Data();
        JSONObject obj = null;
        // Text that is not a JSON object throws inside parseObject and is logged. obj then stays
        // null, and the reply with only an empty Data is returned.
        try {
            obj = JSON.parseObject(json);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "bad reply: " + json, e);
        }
        if (obj == null) {
            return resp;
        }
        resp.status = obj.getString("status");
        resp.code = obj.getString("code");
        resp.error = obj.getString("error");
        // A missing data key leaves info, list and pageinfo all null.
        JSONObject data = obj.getJSONObject("data");
        if (data != null) {
            // getString keeps a nested object or array as its JSON text, which parseInfo and
            // parseData later bind to the class the caller asks for.
            resp.data.info = data.getString("info");
            resp.data.list = data.getString("list");
            // pageinfo alone is bound at once, into JsPageInfo's public fields; it stays null when
            // absent.
            resp.data.pageinfo = data.getObject("pageinfo", JsPageInfo.class);
        }
        return resp;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    /**
     * data.info as a bean, or null when there is no info.
     */
    public <T> T parseInfo(Class<T> clazz) {
        // Empty text counts as no info. Malformed text is not caught, so fastjson's JSONException
        // reaches the caller.
        if (data == null || data.info == null || data.info.length() == 0) {
            return null;
        }
        return JSON.parseObject(data.info, clazz);
    }

    /**
     * data.list as beans; empty when there is no list.
     */
    public <T> ArrayList<T> parseData(Class<T> clazz) {
        // Guards replies built without parseResponse; for replies from parseResponse, data is
        // never null.
        if (data == null) {
            return new ArrayList<T>();
        }
        return data.parseData(clazz);
    }

    /**
     * The server list, which is sent as data.list.
     */
    public <T> ArrayList<T> parseServerList(Class<T> clazz) {
        // Delegates unchanged, so its empty-list and error rules are those of parseData.
        return parseData(clazz);
    }

    public static class Data {
        /** JSON text of data.info, or null. */
        public String info;
        /** JSON text of data.list, or null. */
        public String list;
        private JsPageInfo pageinfo;

        /** Null when the reply has no pageinfo. */
        public JsPageInfo getPageinfo() {
            return pageinfo;
        }

        public <T> ArrayList<T> parseData(Class<T> clazz) {
            // A fresh list on every call, so callers may change it without affecting other
            // results. An absent or empty list gives an empty list, never null.
            ArrayList<T> result = new ArrayList<T>();
            if (list != null && list.length() > 0) {
                // Malformed list text is not caught here; fastjson's JSONException reaches the
                // caller.
                List<T> parsed = JSON.parseArray(list, clazz);
                if (parsed != null) {
                    result.addAll(parsed);
                }
            }
            return result;
        }

        @Override
        public String toString() {
            // pageinfo is left out of this text.
            return "{info: " + info + ", list: " + list + "}";
        }
    }
}
