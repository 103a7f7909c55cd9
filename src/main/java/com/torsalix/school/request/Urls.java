/*
 * Maps the ACTION_ codes to request URLs for the server. getAction appends a relative endpoint
 * path to Contants.BASE_HTTP_URL. The upload code is the exception: it returns a servlet path
 * under Contants.BASE_WEB_URL.
 */
package com.torsalix.school.request;

import com.torsalix.school.app.Contants;

public class Urls {

	/**
	 * The codes are not contiguous; only the values handled in getAction map to an endpoint.
	 */
	public final static int ACTION_CLASS_LIST = 1;// 班级／课程列表

	public final static int ACTION_LOGIN = 3;// 登录

	/**
	 * Homework and notice have separate codes for saving and deleting, each with its own endpoint.
	 */
	public final static int ACTION_ADD_HOMEWORK = 4;

	public final static int ACTION_ADD_NOTICE = 5;

	public final static int ACTION_DELETE_HOMEWORK = 6;

	public final static int ACTION_DELETE_NOTICE = 7;

	public final static int ACTION_ADD_WELCOME = 8;

	public final static int ACTION_DELETE_WELCOME = 9;

	public final static int ACTION_UPLOAD_FILE = 14;

	public final static int ACTION_GET_ALBUM = 16;// 获取相册列表

	public final static int ACTION_ADD_ALBUM = 17;// 添加相册

	public final static int ACTION_GET_IMAGES = 18;// 获取照片列表

	public final static int ACTION_ADD_IMAGE = 19;// 添加照片

	public final static int ACTION_DELETE_ALBUM = 20;// 删除相册

	public final static int ACTION_DELETE_IMAGE = 21;// 删除照片

	public final static int ACTION_MODIFY_PASSWORD = 22;// 修改密码

	public final static int ACTION_CHECK_VERSION = 23;// 检查版本

	/**
	 * 根据方法返回对应的地址
	 */
	public static String getAction(int action) {
		// An unlisted code leaves this empty, so the result is the bare HTTP base URL.
		String function = "";
		switch (action) {
		case ACTION_ADD_WELCOME:
			function = "welcome/save.json";
			break;
		case ACTION_DELETE_WELCOME:
			function = "welcome/delete.json";
			break;
		case ACTION_ADD_HOMEWORK:
			function = "homework/save.json";
			break;
		case ACTION_ADD_NOTICE:
			function = "notice/save.json";
			break;
		case ACTION_DELETE_HOMEWORK:
			function = "homework/delete.json";
			break;
		case ACTION_DELETE_NOTICE:
			function = "notice/delete.json";
			break;
		case ACTION_CLASS_LIST:
			function = "current/getAppIndex.json";
			break;
		case ACTION_LOGIN:// 登录
			function = "sys/toLogin.json";
			break;
		// Returns here so the upload path is joined to the web base rather than the HTTP base.
		case ACTION_UPLOAD_FILE:
			function = "UploadImageServlet";
			return Contants.BASE_WEB_URL + function;
		case ACTION_GET_ALBUM:
			function = "gallery/getQueryList.json";
			break;
		case ACTION_ADD_ALBUM:
			function = "gallery/save.json";
			break;
		case ACTION_GET_IMAGES:
			function = "galleryPhoto/getQueryList.json";
			break;
		case ACTION_ADD_IMAGE:
			function = "galleryPhoto/save.json";
			break;
		case ACTION_DELETE_ALBUM:
			function = "gallery/delete.json";
			break;
		case ACTION_DELETE_IMAGE:
			function = "galleryPhoto/delete.json";
			break;
		case ACTION_MODIFY_PASSWORD:
			function = "sys/modifypwd.json";
			break;
		case ACTION_CHECK_VERSION:
			function = "sys/checkVersion.json";
			break;
		}
		// E.g. ACTION_LOGIN (3) yields BASE_HTTP_URL followed by sys/toLogin.json.
		return Contants.BASE_HTTP_URL + function;
	}
}
