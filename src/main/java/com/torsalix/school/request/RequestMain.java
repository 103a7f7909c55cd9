/*
 * Declares the app's server calls, each asynchronous. Every method takes the calling Activity and
 * an AsyncTaskHandler typed with a BaseObjResult of the expected payload, such as UserInfo for
 * login or a List of Album for the album list. Calls that save, delete or change a password are
 * typed with a String payload.
 */
package com.torsalix.school.request;

import android.app.Activity;

import cn.shrek.base.util.rest.AsyncTaskHandler;

import com.torsalix.school.entity.Album;
import com.torsalix.school.entity.AppVersion;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.HomeNotice;
import com.torsalix.school.entity.ImageInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.entity.Welcome;

import java.util.List;

public interface RequestMain {

	void login(Activity activity, String username, String password,
			AsyncTaskHandler<BaseObjResult<UserInfo>> asyncTaskHandler);

	void getClassList(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<ClassInfo>>> asyncTaskHandler);

	/**
	 * One call covers two kinds of record, chosen by isHomeWork; deleteHomeNotice takes the same
	 * flag.
	 */
	void addHomeNotice(Activity activity, HomeNotice homeNotice,
			boolean isHomeWork,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void addWelcome(Activity activity, Welcome welcome,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void deleteHomeNotice(Activity activity, String id, boolean isHomeWork,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void deleteWelcome(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	/**
	 * A single call serves both creating and updating an album.
	 */
	void addOrUpdateAlbum(Activity activity, Album album,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void getAlbumList(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<Album>>> asyncTaskHandler);

	void deleteAlbum(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void getImageList(Activity activity, String albumId,
			AsyncTaskHandler<BaseObjResult<List<ImageInfo>>> asyncTaskHandler);

	void deleteImage(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	/**
	 * Takes the image fields as separate strings, unlike the add calls that take an entity.
	 */
	void addImageInfo(Activity activity, String pguid, String pic,
			String picsmall, String begintime, String endtime,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void updatePassword(Activity activity, String pwd,
			AsyncTaskHandler<BaseObjResult<String>> asyncTaskHandler);

	void checkVersion(Activity activity, String schoolId,
			AsyncTaskHandler<BaseObjResult<AppVersion>> asyncTaskHandler);
}
