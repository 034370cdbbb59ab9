package com.quarolin.walkercoin.services;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server API. The base URL is the system property "walkercoin.server", which defaults
 * to the app's server; local runs and tests point it at the server replacement. Callbacks are
 * delivered on the main thread, as the screens that enqueue calls expect.
 */
public final class RetrofitClient {
    public static final String BASE_URL_PROPERTY = "walkercoin.server";
    public static final String DEFAULT_BASE_URL = "http://www.stepapp.example/stepapp/";

    public final ApiInterface createApi() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(ApiInterface.class);
    }
}
