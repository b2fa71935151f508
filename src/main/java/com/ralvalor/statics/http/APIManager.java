/*
 * Builds one shared OkHttp client and lazily creates the Retrofit upload and setting services on
 * top of it. Requests pass through the client's interceptors in the order they were added: the
 * body logger first, then the interceptor that AES-encrypts any request body and forces POST.
 * Cookies live in a static map keyed by host. Callers normally use getInstance, and reset drops
 * both services but keeps the client.
 */
package com.ralvalor.statics.http;

import com.ralvalor.statics.constant.StatUrl;
import com.ralvalor.statics.util.AesUtil;
import com.ralvalor.statics.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIManager {

    /**
     * Volatile so that a thread reading outside the lock in getInstance sees a fully constructed
     * manager.
     */
    private static volatile APIManager apiManager;
    private OkHttpClient client;
    private final Object monitor = new Object();

    /**
     * Static, so cookies saved through any instance's client are shared by all of them.
     */
    private static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private StatUploadApi statApi;
    private StatSettingApi settingApi;
    private HttpLoggingInterceptor httpLoggingInterceptor;

    public APIManager() {

        initOkHttpClient();
    }

    private void initOkHttpClient() {

        httpLoggingInterceptor = new HttpLoggingInterceptor(new MyLogger());
        // BODY logs headers and full bodies through MyLogger; because this interceptor is added
        // before the encryption one, it logs the plaintext body.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor( new DataEncryptInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Merges incoming cookies into the host's stored list: a cookie with a
                        // matching name replaces the stored one in place, others are appended; the
                        // loop runs only when a non-empty list already exists.
                        List<Cookie> locals = cookieStore.get(url.host());
                        for (int i = 0; i < cookies.size() && locals != null && !locals.isEmpty(); i++) {
                            boolean hasName = false;
                            for (int j = 0; j < locals.size(); j++) {
                                if (locals.get(j).name()
                                        .equals(cookies.get(i).name())) {
                                    locals.set(j, cookies.get(i));
                                    hasName = true;
                                    break;
                                }
                            }

                            if (!hasName) {
                                locals.add(cookies.get(i));
                            }
                        }
                        // No list stored for this host yet, so the response cookies are copied
                        // into a new mutable list.
                        if (locals == null) {
                            locals = new ArrayList<>(cookies);
                        }
                        cookieStore.put(url.host(), locals);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Hosts with no stored cookies get an empty list rather than null.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                })
                .build();
    }

    /**
     * 以下是写法是单例中的双重校验锁形式
     */
    public static APIManager getInstance() {

        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (apiManager == null) {
            synchronized (APIManager.class) {
                if (apiManager == null) {
                    apiManager = new APIManager();
                }
            }
        }
        return apiManager;
    }


    public OkHttpClient getOkHttpClient() {
        return client;
    }


    public StatUploadApi getStatApi() {

        // Built on first use with the Gson converter and RxJava2 adapter over the shared client,
        // so calls get logging, encryption and cookies.
        if (statApi == null) {
            synchronized (monitor) {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(StatUrl.BASE_URL)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                statApi = retrofit.create(StatUploadApi.class);
            }
        }
        return statApi;
    }

    /**
     * 获取设置服务的接口
     */
    public StatSettingApi getSettingApi() {

        if (settingApi == null) {
            synchronized (monitor) {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(StatUrl.BASE_SETTING_URL)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                settingApi = retrofit.create(StatSettingApi.class);
            }
        }
        return settingApi;
    }

    private class MyLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtil.i(message);
        }
    }

    public void reset() {
        // Only the services are cleared; the next getter rebuilds them and reads StatUrl's base
        // URL again.
        statApi = null;
        settingApi = null;
    }

    /**
     * http 请求参数加密
     */
    public class DataEncryptInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // The key is the current time in milliseconds plus a fixed suffix, e.g. 1000 gives
            // "1000abc", and it travels in the appKey header with the body it encrypted.
            String key = System.currentTimeMillis() + "abc";

            Request request = chain.request();
            RequestBody oldRequestBody = request.body();
            // Requests without a body pass through unchanged; otherwise the body is serialized
            // into a buffer and read as UTF-8 before encryption.
            if (oldRequestBody != null) {
                Buffer requestBuffer = new Buffer();
                oldRequestBody.writeTo(requestBuffer);
                String oldBodyStr = requestBuffer.readUtf8();
                requestBuffer.close();

                MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
                String newBodyStr = AesUtil.aesEncrypt(oldBodyStr, key);

                RequestBody newBody = RequestBody.create(mediaType, newBodyStr);

                // Content-Type and Content-Length are rewritten to match the encrypted text, and
                // the method becomes POST whatever it was.
                request = request.newBuilder()
                        .header("Content-Type", newBody.contentType().toString())
                        .header("Content-Length", String.valueOf(newBody.contentLength()))
                        .header("appKey", key)
                        .method("POST", newBody)
                        .build();
            }
            return chain.proceed(request);
        }
    }
}
