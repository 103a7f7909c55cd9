// Stand-in for the cn.shrek.base ZWAsyncTask: POSTs the config's values as a form through Spring's RestTemplate, parses the body with fastjson; errors (as Spring throws them) go to postError.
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

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import cn.shrek.base.exception.NetworkAvailableException;

public class ZWAsyncTask<T> extends AsyncTask<ZWRequestConfig, Void, ZWResult<T>> {
    public ZWRequestConfig config;
    public WeakReference<Context> ctx;

    private final Context appCtx;
    private final TypeReference<T> type;
    private final AsyncTaskHandler<T> handler;
    private Exception error;

    public ZWAsyncTask(Context ctx, TypeReference<T> type, AsyncTaskHandler<T> handler) {
        this.ctx = new WeakReference<Context>(ctx);
        this.appCtx = ctx.getApplicationContext();
        this.type = type;
        this.handler = handler;
        if (handler instanceof DialogTaskHandler) {
            ((DialogTaskHandler<T>) handler).setTask(this);
        }
    }

    /** True while the context is still there and, for an activity, not finishing. */
    public boolean judgeTaskValid() {
        Context c = ctx.get();
        return c != null && !(c instanceof Activity && ((Activity) c).isFinishing());
    }

    @Override
    protected void onPreExecute() {
        handler.preDoing();
    }

    @Override
    protected ZWResult<T> doInBackground(ZWRequestConfig... params) {
        ZWResult<T> result = new ZWResult<T>();
        try {
            NetworkInfo info = ((ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                throw new NetworkAvailableException("no network connection");
            }
            RestTemplate rest = new RestTemplate();
            rest.getMessageConverters().add(new FormHttpMessageConverter());
            rest.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
            LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
            form.setAll(params[0].values);
            result.bodyObj = JSON.parseObject(rest.postForObject(params[0].url, form, String.class), type);
        } catch (Exception e) {
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ZWResult<T> result) {
        if (error != null) {
            handler.postError(result, error);
        } else {
            handler.postResult(result);
        }
        handler.afterTaskDoing();
    }
}
