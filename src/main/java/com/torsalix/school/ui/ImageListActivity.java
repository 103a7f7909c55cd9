/*
 * Shows the images of the album whose id arrives as "pguid" in a three-column grid, with
 * pull-to-refresh. Long-pressing an item deletes it on the server and removes it from the adapter.
 * The title's new button opens a picker for up to 50 images. The picked images are converted to
 * large and small versions on a worker thread and uploaded as two separate requests. Once both
 * URLs are known, addImageInfo registers them with the "begintime" and "endtime" extras, and the
 * list reloads.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.school.R;
import com.torsalix.school.adapter.ImageRVAdapter;
import com.torsalix.school.custom.MyDialog;
import com.torsalix.school.entity.ImageInfo;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.ResponseUpload;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.request.Urls;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.SpaceItemDecoration;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.imagelist, idFormat = "il_?")
public class ImageListActivity extends BaseActivity {

	@AutoInject
	RecyclerView recyclerView;
	/**
	 * Built on the first successful load. Later loads only replace its data.
	 */
	ImageRVAdapter imageRVAdapter;
	@AutoInject
	RequestMain rest;
	@AutoInject
	SwipeRefreshLayout refreshLayout;
	@AutoInject
	TitleFragment titleFragment;
	private final int REQUEST_IMAGE=1;
	/**
	 * These hold the URLs returned by the large and small uploads. addImage proceeds only when
	 * both are non-empty. The new button clears them so URLs from an earlier batch are never
	 * paired with a new one.
	 */
	String picPath="";
	String picSmallPath="";
	/**
	 * Upload progress dialog, created on the first pick and reused after that.
	 */
	MyDialog dialog;
	
    @Override
    protected void initialize() {
        setBar(Color.TRANSPARENT, this);

        //标题
        titleFragment.addCenterBtn(getIntent().getStringExtra("title"));
        titleFragment.addNewBtn(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picPath="";
				picSmallPath="";
				MultiImageSelector.create(ImageListActivity.this)
                .showCamera(true) 
                .count(50)
                .multi() 
                .start(ImageListActivity.this, REQUEST_IMAGE);
			}
		});
        
        //列表设置
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3,10));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		
		//数据请求
		requestData();
    }

    @Override
    protected void addListener() {
    	refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				requestData();
			}
		});
    }
    
    /**
     * Loads the album list. The refresh spinner is stopped on success, on a failed body and on
     * error.
     */
    void requestData(){
        rest.getImageList(this, getIntent().getStringExtra("pguid"), new TaskHandler<BaseObjResult<List<ImageInfo>>>() {

			@Override
			public void postResult(ZWResult<BaseObjResult<List<ImageInfo>>> result) {
				if(result.bodyObj.isSuccess()){
					if(imageRVAdapter==null){
						imageRVAdapter=new ImageRVAdapter(result.bodyObj.getData());
						imageRVAdapter.setOnItemLongClickListener(new ImageRVAdapter.OnItemLongClickListener<ImageInfo>() {
							
							@Override
							public void onItemLongClick(ImageInfo imageInfo,final int position) {
								rest.deleteImage(ImageListActivity.this, imageInfo.getGuid(), new TaskHandler<BaseObjResult<String>>() {

									@Override
									public void postResult(ZWResult<BaseObjResult<String>> result) {
										if(result.bodyObj.isSuccess()){
											// Uses the position captured at long-press time. The
											// item is removed locally only if the server confirms
											// the delete.
											imageRVAdapter.removeItem(position);
										}
									}
								});
							}
						});
						recyclerView.setAdapter(imageRVAdapter);
					}else{
						imageRVAdapter.setData(result.bodyObj.getData());
					}
				}
				refreshLayout.setRefreshing(false);
			}
			
			@Override
			public void postError(ZWResult<BaseObjResult<List<ImageInfo>>> result,
					Exception ex) {
				refreshLayout.setRefreshing(false);
			}
		});
    }
    
    //大图和小图都上传完成后，添加图片到相册中
    private void addImage(){
    	// Both upload callbacks call this method, and the first to finish returns here. For
    	// example, if the large upload ends first, picSmallPath is still empty; the small upload's
    	// call then finds both set and continues.
    	if(StringUtils.isEmpty(picPath)||StringUtils.isEmpty(picSmallPath)){
    		return;
    	}
    	// The dialog closes before the register request, so that request's result shows only as a
    	// toast.
    	dialog.dismiss();
    	rest.addImageInfo(this, getIntent().getStringExtra("pguid"), picPath, picSmallPath, getIntent().getStringExtra("begintime"), getIntent().getStringExtra("endtime"),new TaskHandler<BaseObjResult<String>>() {

			@Override
			public void postResult(ZWResult<BaseObjResult<String>> result) {
				if(result.bodyObj.isSuccess()){
					requestData();
					CommonUtil.showToast(ImageListActivity.this, "添加成功");
				}else{
					CommonUtil.showToast(ImageListActivity.this, result.bodyObj.getMsg());
				}
			}
			
			@Override
			public void postError(
					ZWResult<BaseObjResult<String>> result, Exception ex) {
				CommonUtil.showToast(ImageListActivity.this, "添加失败");
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
    	if(requestCode==REQUEST_IMAGE&&resultCode==Activity.RESULT_OK){
    		if(dialog==null){
    			dialog=new MyDialog(this,"正在上传...");
    		}
    		dialog.show();
    		
    		final List<String> path=data.getStringArrayListExtra("select_result");
    		if(!CollectionUtils.isEmpty(path)){

    			//生成大图和小图后上传
    			new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// Both lists come from the same selection, large first, and each becomes
						// its own multipart request.
						final List<String> paths = CommonUtil.decodeBigImage(path);
						final List<String> smallPaths = CommonUtil.decodeImage(path);
						
				        runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							
				        		try {

							    	// One client sends both posts, which run concurrently and may
							    	// finish in either order. The guard in addImage covers both
							    	// orders.
							    	final AsyncHttpClient client=new AsyncHttpClient();
							    	RequestParams req=new RequestParams();
							    	RequestParams reqSmall=new RequestParams();
							    	
							    	//组装文件
							    	int i;
							    	for(i=0;i<paths.size();i++){
							    		// A missing file throws out of the whole try block, so
							    		// neither upload is sent in that case.
							    		req.put("file"+i, new File(paths.get(i)));
							    	}
							    	for(i=0;i<smallPaths.size();i++){
							    		reqSmall.put("file"+i, new File(smallPaths.get(i)));
							    	}

							    	//上传大图
							    	client.post(Urls.getAction(Urls.ACTION_UPLOAD_FILE), req, new AsyncHttpResponseHandler() {
										
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
											ResponseUpload upload=JSON.parseObject(new String(bytes), ResponseUpload.class);
											if(StringUtils.isNotEmpty(upload.getUrl())){
												// The returned URL string is stored unchanged and
												// passed to addImageInfo as the large-image path.
												picPath=upload.getUrl();
												addImage();
											}else{
												onFailure(statusCode, headers, bytes, null);
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
											//显示提示信息
									        CommonUtil.showToast(ImageListActivity.this, "上传失败");
									        // Either upload failing dismisses the shared dialog
									        // and shows "上传失败".
									        dialog.dismiss();
										}
									});
							    	
							    	//上传小图
							    	client.post(Urls.getAction(Urls.ACTION_UPLOAD_FILE), reqSmall, new AsyncHttpResponseHandler() {
										
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
											ResponseUpload upload=JSON.parseObject(new String(bytes), ResponseUpload.class);
											if(StringUtils.isNotEmpty(upload.getUrl())){
												picSmallPath=upload.getUrl();
												addImage();
											}else{
												onFailure(statusCode, headers, bytes, null);
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
											//显示提示信息
									        CommonUtil.showToast(ImageListActivity.this, "上传失败");
									        dialog.dismiss();
										}
									});
									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
    			
    		}
    	}
    }
    
}
