// Stand-in for the Umeng share SDK's share panel (not the real SDK; the social platforms are not
// part of this build): open() shares to the first platform offered, and the listeners hear of it
// later on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listeners = new UMShareListener[0];
    /**
     * Text, title, URL and image are stored but never read, unlike Umeng, which shares them;
     * listeners only ever hear onResult.
     */
    private String text, title, targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners = list;
        return this;
    }

    public void open() {
        if (displayList == null || displayList.length == 0) {
            return;
        }
        final SHARE_MEDIA platform = displayList[0];
        final UMShareListener[] targets = listeners == null ? new UMShareListener[0] : listeners.clone();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (UMShareListener l : targets) {
                    if (l != null) {
                        l.onResult(platform);
                    }
                }
            }
        });
    }
}
