/*
 * Extends DialogTaskHandler for network tasks. preDoing shows a progress dialog with the given
 * content text, afterTaskDoing and postError close it, and postError turns the failure into a
 * toast. Subclasses override postResult for success and may override customPostError to take over
 * error handling.
 */
package com.torsalix.school.request;

import android.content.Context;

import cn.shrek.base.exception.NetworkAvailableException;
import cn.shrek.base.util.rest.DialogTaskHandler;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.custom.MyDialog;
import com.torsalix.school.util.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

public class TaskHandler<T> extends DialogTaskHandler<T> {
	MyDialog dialog;

	boolean isBackgroundMode = false;

	/**
	 * Passes no content, so preDoing never shows a dialog for this handler.
	 */
	public TaskHandler() {
		super("请求数据", null);
		isBackgroundMode = true;
	}

	public TaskHandler(String content) {
		super("请求数据", content);
	}

	/**
	 * Returns null once the task is no longer valid, so the toasts below then receive a null
	 * context.
	 */
	private Context getContext() {
		return getTask().judgeTaskValid() ? getTask().ctx.get() : null;
	}

	/**
	 * 建议不要复写此函数
	 */
	@Override
	public final void afterTaskDoing() {
		// Dismisses only while the task is still valid.
		if (getTask().judgeTaskValid()) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * 这个方法可以不复写
	 */
	@Override
	public void postResult(ZWResult<T> result) {
	}

	@Override
	public void preDoing() {
		if (getTask().judgeTaskValid()) {
			Context mContext = getTask().ctx.get();
			if (StringUtils.isNotEmpty(content)) {
				// Creates the dialog once and reuses it, refreshing its text on later runs.
				if (null == dialog) {
					dialog = new MyDialog(mContext, content);
				} else {
					dialog.setContent(content);
				}

				dialog.show();

			}
		}

	}

	@Override
	public void postError(ZWResult<T> result, Exception ex) {
		// Dismissed before any branching, without the validity check that afterTaskDoing uses.
		if (dialog != null) {
			dialog.dismiss();
		}
		String errorMessage = null;
		if (ex instanceof NetworkAvailableException) {
			if (!customPostError(result, ex, null)) {
				CommonUtil.showToast(getContext(), "请确认网络是否连接?");
			}
			return;
		} else if (ex instanceof HttpStatusCodeException) {
			HttpStatusCodeException sce = (HttpStatusCodeException) ex;
			HttpStatus httpStatus = sce.getStatusCode();
			// A 503 leads to a brief toast unless a subclass handles it; other statuses fall
			// through to the generic message below.
			if (httpStatus == HttpStatus.SERVICE_UNAVAILABLE) {
				errorMessage = "无效的服务器地址!";
			}
			if (customPostError(result, ex, httpStatus)) {
				return;
			}
			if (errorMessage != null) {
				CommonUtil.showToast(getContext(), "请求出错啦");
				return;
			}

		} else if (customPostError(result, ex, null)) {
			return;
		}

		// Reached for HTTP statuses other than 503 and for any other exception that a subclass
		// declined; only the generic branch prints the stack trace.
		if (ex instanceof ResourceAccessException) {
			CommonUtil.showToast(getContext(), "请求超时，请稍候再试!");
		} else {
			CommonUtil.showToast(getContext(), "请求出错啦，请稍后再试!");
			ex.printStackTrace();
		}
	}

	/**
	 * 返回true 拒绝处理
	 * 
	 * @param result
	 * @param ex
	 * @param httpStatus
	 * @return
	 */
	public boolean customPostError(ZWResult<T> result, Exception ex,
			HttpStatus httpStatus) {
		// By default every error is declined, so the built-in toasts always show; return true to
		// suppress them.
		return false;
	}

}
