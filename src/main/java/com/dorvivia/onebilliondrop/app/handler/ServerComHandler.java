package com.dorvivia.onebilliondrop.app.handler;

import com.dorvivia.onebilliondrop.app.utility.AppConstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts request bodies to the web service at AppConstants.SERVER_URL, off the UI thread. The
 * handler is called on OkHttp's thread with the HTTP status code and the reply body as a String;
 * when the server can't be reached the code is 0.
 */
public class ServerComHandler {

    private static ServerComHandler instance;
    private final OkHttpClient client = new OkHttpClient();

    private ServerComHandler() {
    }

    public static synchronized ServerComHandler getInstance() {
        if (instance == null) {
            instance = new ServerComHandler();
        }
        return instance;
    }

    public void wsCallBy(RequestBody body, final IWSCallHandler callHandler) {
        Request request = new Request.Builder().url(AppConstants.SERVER_URL).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callHandler.responseStatus(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                callHandler.responseStatus(response.code(), responseString);
            }
        });
    }
}
