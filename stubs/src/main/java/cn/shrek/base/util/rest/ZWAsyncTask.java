/*
 * Stand-in for the cn.shrek.base ZWAsyncTask: POSTs a ZWRequestConfig's values as a form through
 * Spring's RestTemplate off the main thread, parses the body with fastjson into ZWResult.bodyObj and
 * reports to its AsyncTaskHandler. No network -> NetworkAvailableException; HTTP and I/O errors reach
 * the handler as Spring throws them.
 */
package cn.shrek.base.util.rest;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Map;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import cn.shrek.base.exception.NetworkAvailableException;

public class ZWAsyncTask<T> extends AsyncTask<ZWRequestConfig, Void, ZWResult<T>> {
    public ZWRequestConfig config;
    public WeakReference<Context> ctx;

    private final Context appCtx;
    private final TypeReference<T> type;
    private final AsyncTaskHandler<T> handler;
    private volatile Exception error;

    public ZWAsyncTask(Context ctx, TypeReference<T> type, AsyncTaskHandler<T> handler) {
        this.ctx = new WeakReference<Context>(ctx);
        this.appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.type = type;
        this.handler = handler;
        if (handler instanceof DialogTaskHandler) {
            ((DialogTaskHandler<T>) handler).setTask(this);
        }
    }

    /** True while the context is still there and, for an activity, not finishing. */
    public boolean judgeTaskValid() {
        Context c = ctx.get();
        if (c == null) {
            return false;
        }
        return !(c instanceof Activity) || !((Activity) c).isFinishing();
    }

    @Override
    protected void onPreExecute() {
        if (handler != null) {
            handler.preDoing();
        }
    }

    @Override
    protected ZWResult<T> doInBackground(ZWRequestConfig... params) {
        ZWResult<T> result = new ZWResult<T>();
        ZWRequestConfig cfg = params != null && params.length > 0 && params[0] != null ? params[0] : config;
        try {
            ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                throw new NetworkAvailableException("no network connection");
            }
            MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
            for (Map.Entry<String, String> e : cfg.values.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
            factory.setConnectTimeout(15000);
            factory.setReadTimeout(30000);
            RestTemplate rest = new RestTemplate(factory);
            rest.getMessageConverters().add(new FormHttpMessageConverter());
            rest.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
            String body = rest.postForObject(cfg.url, form, String.class);
            if (body != null && body.length() > 0) {
                result.bodyObj = JSON.parseObject(body, type);
            }
        } catch (Exception e) {
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ZWResult<T> result) {
        if (handler == null) {
            return;
        }
        if (error != null) {
            handler.postError(result, error);
        } else {
            handler.postResult(result);
        }
        handler.afterTaskDoing();
    }
}
