/*
 * Base OkHttp callback that request code can extend to get shared failure and status handling. On
 * an IOException, onFailure hands a runnable to ThreadUtil.runAtMain, which shows the bad_net
 * string as a toast. onResponse only logs the status and message when the code is not exactly 200.
 * It neither reads the body nor notifies anyone, so a subclass that overrides it must do its own
 * parsing and may call super to keep the log.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.R;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ICallback implements Callback {

    private final String TAG = ICallback.class.getSimpleName();

    @Override
    public void onFailure(Call call, IOException e) {
        ThreadUtil.runAtMain(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.bad_net);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The test is for 200 alone, so other 2xx codes such as 204 are also logged as errors.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            LogUtil.e(TAG, "response code:" + response.code() + " message:" + response.message());
        }
    }
}
