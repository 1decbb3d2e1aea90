// Replacement for Fast Android Networking's request (not served here): a GET sent for real over the
// OkHttp client given to AndroidNetworking.initialize(); the listener is called on the main thread
// with the parsed JSON object, or with an ANError for a failed call, an HTTP error status or a body
// that is not a JSON object.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ANRequest {
    private final GetRequestBuilder builder;

    ANRequest(GetRequestBuilder builder) {
        this.builder = builder;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        builder.client.newCall(new Request.Builder().url(builder.url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(new ANError("HTTP " + response.code() + ": " + body));
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (Exception e) {
                    deliver(new ANError(e));
                } finally {
                    response.close();
                }
            }

            private void deliver(final ANError error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    public static class GetRequestBuilder {
        final String url;
        final OkHttpClient client;

        public GetRequestBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        // OkHttp's dispatcher runs calls in order; the priority changes nothing here.
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
