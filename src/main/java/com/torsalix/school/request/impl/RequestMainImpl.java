/*
 * Sends each of the app's server requests asynchronously and hands the parsed reply to the
 * caller's AsyncTaskHandler. Every public method follows the same sequence: it builds a
 * ZWAsyncTask with a TypeReference for the expected BaseObjResult payload, takes a request config
 * from ZWRequestConfig.copyDefault(), sets the url from a Urls action, and adds parameters. It
 * then starts the task. All requests except login read the username and password from the shared
 * appRunData, so a user must already be stored there before any of them is called.
 */
package com.torsalix.school.request.impl;

import android.app.Activity;
import android.os.AsyncTask;

import cn.shrek.base.ui.inject.Identity;
import cn.shrek.base.util.AndroidVersionCheckUtils;
import cn.shrek.base.util.rest.AsyncTaskHandler;
import cn.shrek.base.util.rest.ZWAsyncTask;
import cn.shrek.base.util.rest.ZWRequestConfig;

import com.alibaba.fastjson.TypeReference;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.entity.Album;
import com.torsalix.school.entity.AppVersion;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.HomeNotice;
import com.torsalix.school.entity.ImageInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.Urls;

import java.util.List;

public class RequestMainImpl implements RequestMain, Identity {
	/**
	 * Read again on every call rather than cached, so the next request picks up any change to the
	 * stored user, for example after a new login.
	 */
	AppRunData appRunData;

	/**
	 * The passed AppRunData is kept as is and is the only state this class holds.
	 */
	public RequestMainImpl(AppRunData appRunData) {
		super();
		this.appRunData = appRunData;
	}

	@Override
	public int getIdentityID() {
		return 0;
	}

	@Override
	public void recycle() {
	}

	// Runs the request in parallel on the thread pool where the platform supports it
	private void execute(ZWAsyncTask<?> task) {
		// executeOnExecutor only exists from API level 11 (Honeycomb), so older versions fall back
		// to plain execute with the same config.
		if (AndroidVersionCheckUtils.hasHoneycomb()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					task.config);
		} else {
			task.execute(task.config);
		}
	}

	@Override
	public void getClassList(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<ClassInfo>>> handler) {
		// The anonymous TypeReference subclass keeps the full generic type at runtime, so the JSON
		// reply can be parsed into BaseObjResult<List<ClassInfo>> and not a raw map.
		ZWAsyncTask<BaseObjResult<List<ClassInfo>>> task = new ZWAsyncTask<BaseObjResult<List<ClassInfo>>>(
				activity, new TypeReference<BaseObjResult<List<ClassInfo>>>() {
				}, handler);
		// Each request gets its config from ZWRequestConfig.copyDefault() and then sets its own
		// url and parameters on it.
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_CLASS_LIST);
		// appRunData.getUserInfo() must not be null here, otherwise this line throws a
		// NullPointerException before the task starts; the same holds in every method except
		// login.
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		execute(task);
	}

	@Override
	public void addHomeNotice(Activity activity, HomeNotice entity,
			boolean isHomeWork,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// One method serves two endpoints: for example, isHomeWork true posts to
		// ACTION_ADD_HOMEWORK and false to ACTION_ADD_NOTICE, with the identical set of fields
		// below.
		task.config.url = Urls.getAction(isHomeWork ? Urls.ACTION_ADD_HOMEWORK : Urls.ACTION_ADD_NOTICE);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		// Each HomeNotice field is sent under the key the request uses for it, with the values
		// passed through unchanged.
		task.config.putValueWithOutEncode("begintime", entity.getBegintime());
		task.config.putValueWithOutEncode("endtime", entity.getEndtime());
		task.config.putValueWithOutEncode("classid", entity.getClassid());
		task.config.putValueWithOutEncode("notice", entity.getNotice());
		task.config.putValueWithOutEncode("pic", entity.getPic());
		task.config.putValueWithOutEncode("picsmall", entity.getPicsmall());
		execute(task);
	}

	@Override
	public void deleteHomeNotice(Activity activity, String guid,
			boolean isHomeWork,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Uses the same switch as addHomeNotice: homework items go to ACTION_DELETE_HOMEWORK,
		// notices to ACTION_DELETE_NOTICE, and the item is named by the "id" key.
		task.config.url = Urls.getAction(isHomeWork ? Urls.ACTION_DELETE_HOMEWORK : Urls.ACTION_DELETE_NOTICE);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("id", guid);
		// Started with task.execute directly instead of the execute helper, so this request never
		// goes through the THREAD_POOL_EXECUTOR branch.
		task.execute(task.config);
	}

	@Override
	public void deleteWelcome(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_DELETE_WELCOME);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("id", guid);
		// Like deleteHomeNotice, this calls task.execute directly and not the execute helper.
		task.execute(task.config);
	}

	@Override
	public void login(Activity activity, String username, String password,
			AsyncTaskHandler<BaseObjResult<UserInfo>> handler) {
		ZWAsyncTask<BaseObjResult<UserInfo>> task = new ZWAsyncTask<BaseObjResult<UserInfo>>(
				activity, new TypeReference<BaseObjResult<UserInfo>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Login sends the username and password passed in rather than those in appRunData, so it
		// works before any user has been stored.
		task.config.url = Urls.getAction(Urls.ACTION_LOGIN);
		task.config.putValueWithOutEncode("username", username);
		task.config.putValueWithOutEncode("password", password);
		execute(task);
	}

	@Override
	public void addWelcome(Activity activity, Welcome welcome,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_ADD_WELCOME);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("content", welcome.getContent());
		// The Welcome entity's fields are copied one by one into the request, along with the class
		// it targets and its begin and end times.
		task.config.putValueWithOutEncode("exam", welcome.getExam());
		task.config.putValueWithOutEncode("ticketno", welcome.getTicketno());
		task.config.putValueWithOutEncode("begintime", welcome.getBegintime());
		task.config.putValueWithOutEncode("endtime", welcome.getEndtime());
		task.config.putValueWithOutEncode("classid", welcome.getClassid());

		execute(task);
	}

	@Override
	public void getAlbumList(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<Album>>> handler) {
		ZWAsyncTask<BaseObjResult<List<Album>>> task = new ZWAsyncTask<BaseObjResult<List<Album>>>(
				activity, new TypeReference<BaseObjResult<List<Album>>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_GET_ALBUM);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		execute(task);
	}

	@Override
	public void addOrUpdateAlbum(Activity activity, Album album,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Both adding and updating use the single ACTION_ADD_ALBUM url, so the only thing that
		// differs between the two cases is the parameters, such as the guid taken from the album.
		task.config.url = Urls.getAction(Urls.ACTION_ADD_ALBUM);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("guid", album.getGuid());
		task.config.putValueWithOutEncode("title", album.getTitle());
		task.config.putValueWithOutEncode("title", album.getTitle());
		task.config.putValueWithOutEncode("begintime", album.getBegintime());
		task.config.putValueWithOutEncode("endtime", album.getEndtime());
		execute(task);
	}

	@Override
	public void getImageList(Activity activity, String pguid,
			AsyncTaskHandler<BaseObjResult<List<ImageInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ImageInfo>>> task = new ZWAsyncTask<BaseObjResult<List<ImageInfo>>>(
				activity, new TypeReference<BaseObjResult<List<ImageInfo>>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Lists the images under the given pguid; the value goes into the request unchanged.
		task.config.url = Urls.getAction(Urls.ACTION_GET_IMAGES);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("pguid", pguid);
		execute(task);
	}

	@Override
	public void addImageInfo(Activity activity, String pguid, String pic,
			String picsmall, String begintime, String endtime,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Takes its fields as separate strings instead of an entity, with pguid naming the parent
		// the image is added under.
		task.config.url = Urls.getAction(Urls.ACTION_ADD_IMAGE);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("pguid", pguid);
		task.config.putValueWithOutEncode("pic", pic);
		task.config.putValueWithOutEncode("picsmall", picsmall);
		task.config.putValueWithOutEncode("begintime", begintime);
		task.config.putValueWithOutEncode("endtime", endtime);
		execute(task);
	}

	@Override
	public void deleteAlbum(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Like the other deletes, the guid argument is sent under the key "id".
		task.config.url = Urls.getAction(Urls.ACTION_DELETE_ALBUM);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("id", guid);
		execute(task);
	}

	@Override
	public void deleteImage(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		// Same request shape as deleteAlbum, differing only in the ACTION_DELETE_IMAGE url.
		task.config.url = Urls.getAction(Urls.ACTION_DELETE_IMAGE);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		task.config.putValueWithOutEncode("id", guid);
		execute(task);
	}

	@Override
	public void updatePassword(Activity activity, String newpwd,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> task = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_MODIFY_PASSWORD);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		// The new password goes alongside the current credentials from appRunData; this method
		// does not write newpwd back into appRunData.
		task.config.putValueWithOutEncode("newpwd", newpwd);
		execute(task);
	}

	@Override
	public void checkVersion(Activity activity, String schoolId,
			AsyncTaskHandler<BaseObjResult<AppVersion>> handler) {
		ZWAsyncTask<BaseObjResult<AppVersion>> task = new ZWAsyncTask<BaseObjResult<AppVersion>>(
				activity, new TypeReference<BaseObjResult<AppVersion>>() {
				}, handler);
		task.config = ZWRequestConfig.copyDefault();
		task.config.url = Urls.getAction(Urls.ACTION_CHECK_VERSION);
		task.config.putValueWithOutEncode("username", appRunData.getUserInfo().getUsername());
		task.config.putValueWithOutEncode("password", appRunData.getUserInfo().getPassword());
		// The schoolId argument is sent as "schoolid" together with the stored credentials, and
		// the reply is parsed into BaseObjResult<AppVersion>.
		task.config.putValueWithOutEncode("schoolid", schoolId);
		execute(task);
	}

}
