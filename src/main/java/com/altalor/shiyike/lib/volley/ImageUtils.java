/*
 * Loads remote images through the shared Volley ImageLoader from VolleyUtil. Some methods take a
 * full URL, while others take a path and prepend NetOper.HTTP_IMG_PREFIX to it. The ImageView
 * methods build a Volley listener that shows the default image while loading and the failed image
 * on error. The NetworkImageView methods instead hand the URL and loader to the view, which then
 * loads the image itself.
 */
package com.altalor.shiyike.lib.volley;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.netapi.NetOper;

public class ImageUtils {

    private ImageUtils() {
    }

    public static void getImage(String url, ImageView imageView, int default_image_id, int failed_image_id, int width_px, int height_px, Context ctx) {
        ImageLoader imageLoader = VolleyUtil.getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, default_image_id, failed_image_id);
        // Zero for both sizes means no size limit, so the unsized get is used; otherwise the
        // decoded bitmap is scaled down to fit, e.g. 200x200 for a thumbnail.
        if (width_px == 0 && height_px == 0) {
            imageLoader.get(url, listener);
        } else {
            imageLoader.get(url, listener, width_px, height_px);
        }
    }

    public static void getImage(String url, ImageView imageView, int default_image_id, int failed_image_id, int width_px, int height_px) {
        ImageLoader imageLoader = VolleyUtil.getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, default_image_id, failed_image_id);
        // Sizes are passed straight through; in Volley, zero for both has the same effect as the
        // unsized get, meaning no limit.
        imageLoader.get(url, listener, width_px, height_px);
    }

    public static void getImageFromSuffix(String url_suffix, ImageView imageView, int default_image_id, int failed_image_id, int width_px, int height_px, Context ctx) {
        ImageLoader imageLoader = VolleyUtil.getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, default_image_id, failed_image_id);
        // Plain concatenation: the suffix must fit directly after the prefix, since slashes are
        // neither added nor removed.
        String url = NetOper.HTTP_IMG_PREFIX + url_suffix;
        imageLoader.get(url, listener);
    }

    public static void getImageFromSuffix(String url_suffix, ImageView imageView, int default_image_id, int failed_image_id) {
        ImageLoader imageLoader = VolleyUtil.getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, default_image_id, failed_image_id);
        String url = NetOper.HTTP_IMG_PREFIX + url_suffix;
        imageLoader.get(url, listener);
    }

    /**
     * 直接设置到NetworkImageView上
     */
    public static void setNetWorkImageView(NetworkImageView networkImageView, String imgUrl, int default_image_id, int failed_image_id) {
        // The argument is a path relative to the image prefix; setCompeleteUrlNetWorkImageView is
        // the variant for a URL that is already complete.
        imgUrl = NetOper.HTTP_IMG_PREFIX + imgUrl;
        networkImageView.setImageUrl(imgUrl, VolleyUtil.getImageLoader());
        networkImageView.setDefaultImageResId(default_image_id);
        networkImageView.setErrorImageResId(failed_image_id);
    }

    public static void setCompeleteUrlNetWorkImageView(NetworkImageView networkImageView, String imgUrl, int default_image_id, int failed_image_id) {
        networkImageView.setImageUrl(imgUrl, VolleyUtil.getImageLoader());
        networkImageView.setDefaultImageResId(default_image_id);
        networkImageView.setErrorImageResId(failed_image_id);
    }
}
