/*
 * Wraps one shared OkHttpClient for GET, POST, PATCH and DELETE calls, a file download and a
 * multipart upload. Each verb has a blocking form that returns the body string and an asynchronous
 * form that enqueues a Callback and returns the Call. genRequest builds every verb request: it
 * sends the parameter string as a UTF-8 form-urlencoded body and adds a "token" header from NetApi
 * when one is set. The download and upload build their own requests without that header.
 */
package com.altalor.shiyike.netapi.httpclient;

import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICallback;
import com.altalor.shiyike.netapi.listener.IDownloadListener;
import com.altalor.shiyike.netapi.listener.IProgressRequestListener;
import com.altalor.shiyike.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    private static final String TAG = OkHttpUtil.class.getSimpleName();

    /**
     * Created once in the static initializer and shared by every call, so all requests share its
     * connection pool and timeouts.
     */
    private static OkHttpClient mOkHttpClient = null;

    static {
        // All three timeouts are 8 seconds; in OkHttp the read timeout applies to each read, so a
        // slow but steady download does not hit it.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(8, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(8, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(8, TimeUnit.SECONDS)//设置写入超时时间
                .build();
    }

    /**
     * Exposes the shared client to callers that build their own requests.
     */
    public static OkHttpClient getInstance() {
        return mOkHttpClient;
    }

    public static String get(String url) {
        // GET sends no body, so any parameters must already be in the URL.
        Request request = genRequest(url, null, ReqType.GET);
        return execute(request);
    }

    public static Call get(String url, Callback callback) {
        Request request = genRequest(url, null, ReqType.GET);
        return execute(request, callback);
    }

    public static String post(String url, String para) {
        Request request = genRequest(url, para, ReqType.POST);
        return execute(request);
    }

    public static Call post(String url, String para, Callback callback) {
        Request request = genRequest(url, para, ReqType.POST);
        return execute(request, callback);
    }

    public static String patch(String url, String para) {
        Request request = genRequest(url, para, ReqType.PATCH);
        return execute(request);
    }

    public static Call patch(String url, String para, Callback callback) {
        Request request = genRequest(url, para, ReqType.PATCH);
        return execute(request, callback);
    }

    public static String delete(String url, String para) {
        Request request = genRequest(url, para, ReqType.DELETE);
        return execute(request);
    }

    public static Call delete(String url, String para, Callback callback) {
        Request request = genRequest(url, para, ReqType.DELETE);
        return execute(request, callback);
    }

    /**
     * The callback runs on an OkHttp worker thread, not the caller's thread, so UI updates must be
     * posted back to the main thread.
     */
    public static Call execute(Request request, Callback callback) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Blocks until the response arrives, so it must not be called on the Android main thread.
     */
    private static String execute(Request request) {
        String ret = null;
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            // The body is returned whatever the status code, so an error page comes back as text;
            // any exception is logged and null is returned.
            ret = response.body().string();
        } catch (Throwable e) {
            LogUtil.e(TAG, "execute err", e);
        }
        return ret;
    }

    private static Request genRequest(String url, String para, ReqType reqType) {
        // Every body gets this form type, so para must already be encoded, e.g. "a=1&b=2".
        MediaType type = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        RequestBody body = null;
        // A null para leaves the body null. GET ignores the body and DELETE accepts a null one,
        // but OkHttp throws for POST or PATCH without a body, so those need a non-null para.
        if (para != null) {
            body = RequestBody.create(type, para);
        }

        String strToken = NetApi.getInstance().getToken();
        Request.Builder builder = new Request.Builder();
        // Null and empty tokens both mean no header is sent.
        if (strToken != null && !strToken.equals("")) {
            builder.addHeader("token", strToken);
        }

        // Logs only whether a token exists, never its value.
        LogUtil.d("", "########## TOKEN present: " + (strToken != null && !strToken.equals("")));
        builder.url(url);

        switch (reqType) {
            case GET:
                builder.get();
                break;
            case POST:
                builder.post(body);
                break;
            case PATCH:
                builder.patch(body);
                break;
            case DELETE:
                builder.delete(body);
                break;
        }
        return builder.build();
    }

    public static Call download(String url, final String filePath, final IDownloadListener listener) {
        new Request.Builder().url(url).build();
        // Plain GET with no token header.
        final Request request2 = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request2);
        // Runs on an OkHttp worker thread, so every listener callback arrives there.
        call.enqueue(new ICallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File file = new File(filePath);
                // Any other status, including 206, closes the body and reports failure.
                if (response.code() == 200) {
                    // An existing file is overwritten only when its length differs from the
                    // advertised length, e.g. one left partial by an earlier download.
                    if (!file.exists() || file.length() != response.body().contentLength()) {
                        // 写入下载的文件
                        FileOutputStream fos = new FileOutputStream(file, false);
                        InputStream is = response.body().byteStream();
                        // A 10 KB buffer; progress is reported once per read, so the number of
                        // progress calls depends on how much each read returns.
                        byte[] buf = new byte[1024 * 10];
                        int len;
                        long sum = 0;
                        // contentLength is -1 when the server sends no length; total is then -1,
                        // and the existence check above always re-downloads.
                        long total = response.body().contentLength();
                        listener.onDownloadStart();
                        try {
                            // The loop ends when read returns -1 at the end of the stream.
                            while ((len = is.read(buf)) > 0) {
                                sum += len;
                                fos.write(buf, 0, len);
                                listener.onDownloadProgress(sum, total);
                            }
                            fos.flush();
                        } catch (IOException e) {
                            // A failed download keeps no partial file.
                            fos.close();
                            file.delete();
                            listener.onDownloadResult(false);
                            return;
                        }
                        fos.close();
                        listener.onDownloadResult(true);

                    } else {
                        // Reached when the file already has the advertised length, e.g. 5000 bytes
                        // on disk and 5000 advertised.
                        long len = file.length();
                        if (len == response.body().contentLength()) {
                            // Cancelling drops the unread body, so the file is not transferred
                            // again.
                            call.cancel();
                            listener.onDownloadResult(true);
                        }
                    }
                } else {
                    response.body().close();
                    listener.onDownloadResult(false);
                }
            }
        });
        // The Call lets the caller cancel; a cancel during the read loop raises an IOException
        // there, which deletes the partial file and reports failure.
        return call;
    }

    //文件上传
    public static Call upload(File file, String url, IProgressRequestListener listener) {

        // Sends the file twice in one form: as part "photo" with no media type and as part
        // "another" labelled application/octet-stream, plus one fixed text field.
        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hello", "android")
                .addFormDataPart("photo", file.getName(), RequestBody.create(null, file))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"another\";filename=" + file.getName()),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();

        // ProgressRequestBody wraps the multipart body together with the listener for this upload.
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(fileBody, listener))
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Enqueued with a bare ICallback, so the returned Call is the caller's only handle on this
        // upload.
        call.enqueue(new ICallback() {
        });
        return call;
    }

    /**
     * Chooses the builder method in genRequest; GET is the only type that never uses the body.
     */
    enum ReqType {
        GET, POST, PATCH, DELETE,
    }

}
