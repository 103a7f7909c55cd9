/*
 * Composes and publishes a message for the class passed in the "info" extra: a homework item, a
 * class notice with an optional picture, or a welcome text. The valid period defaults to now
 * through the same time tomorrow and can be replaced through TimeRangeDialog. The two radio
 * buttons and the MessageTypeListPop popup each set currentType and the send button label. On
 * send, a welcome goes through rest.addWelcome and the other types through rest.addHomeNotice. A
 * notice with a picture is first resized on a worker thread and uploaded, and the returned small
 * and large URLs are attached. On success "EVENT_REFRESH_INDEX" is posted on the bus and the
 * screen closes.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.event.ZWEventBus;
import cn.shrek.base.imageLoader.core.ImageLoader;
import cn.shrek.base.imageLoader.utils.ImagePathUtils;
import cn.shrek.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.custom.MessageTypeListPop;
import com.torsalix.school.custom.MyDialog;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.HomeNotice;
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.ResponseUpload;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.request.Urls;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(layoutId=R.layout.homenotice_edit,idFormat="he_?")
public class HomeNoticeActivity extends BaseActivity {

    /**
     * Values stored in currentType. TYPE_CLASSNOTICE is the only one that shows the picture row,
     * and TYPE_WELCOME is the only one that sends through addWelcome.
     */
    public static final int TYPE_CLASSNOTICE = 2;
    public static final int TYPE_HOMEWORK = 1;
    public static final int TYPE_WELCOME = 3;

    @AutoInject
    MyApplication app;
    @AutoInject
	AppRunData appRunData;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
	RequestMain rest;
    
    @AutoInject
    LinearLayout mainLayout;
    @AutoInject
    RadioButton noticeRadio,homeworkRaido;
    @AutoInject(clickSelector = "OnClick")
    Button okBtn;
    @AutoInject(clickSelector = "OnClick")
    ImageButton backBtn;
    @AutoInject(clickSelector = "OnClick")
    ImageButton moreBtn;
    @AutoInject(clickSelector = "OnClick")
    TextView setTimeView;
    
    @AutoInject
    LinearLayout addImageLayout;
    @AutoInject(clickSelector = "OnClick")
    ImageView addImageView;
    
    @AutoInject(clickSelector = "OnClick")
    TextView helloView;
    
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    final int REQUEST_IMAGE=1;
    
    @AutoInject
    EditText editView;
    @AutoInject(clickSelector = "OnClick")
    TextView expireView;
    
    /**
     * Starts as homework. setCheckType and the popup callback update it, and addHomeNotice reads
     * it only to spot the welcome case.
     */
    int currentType=TYPE_HOMEWORK;
    ClassInfo info;
    TimeRangeDialog dialog;
    
    /**
     * Both are "yyyy-MM-dd HH:mm" strings sent as the begin and end times. initialize fills them
     * and the time range dialog replaces them.
     */
    String startTime="";
    String endTime="";
    
    @Override
    protected void initialize() {
        setBar(Color.parseColor("#5b5564b5"), this);
        bus.register(this);
        // The code reads the ClassInfo extra with no null check, so the starting intent must carry
        // "info".
        info=(ClassInfo) getIntent().getSerializableExtra("info");
        helloView.setText(info.getGradename()+info.getClassname());
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Calendar calendar=Calendar.getInstance();
    	Date startDate=calendar.getTime();
    	// Calendar is lenient by default, so adding one to the day rolls over month ends, e.g. Jan
    	// 31 becomes Feb 1.
    	calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);//让日期加1
    	Date endDate=calendar.getTime();
    	startTime=format.format(startDate);
    	endTime=format.format(endDate);
    	setExpireTime(startDate, endDate,startTime);
    }
    
    /**
     * The text shows the whole day count and the start time.
     */
    private void setExpireTime(Date startDate,Date endDate ,String startTime){
    	String start="有效期： ";
    	String end=" 天   "+startTime;
    	// Whole days by integer division of the millisecond gap, so partial days are dropped: a
    	// 36-hour range shows 1 and the default 24-hour range shows 1.
    	int day=(int) ((endDate.getTime()-startDate.getTime())/1000/3600/24);
    	setExpireFont(start, day, end);
    }
    
    private void setExpireFont(String start,int day,String end){
    	SpannableString str=new SpannableString(start+day+end);
    	// The span runs from the end of the prefix to the start of the suffix, so only the day
    	// number is styled. With the 5-character prefix and day 1, that is characters [5,6).
    	str.setSpan(new ForegroundColorSpan(Color.WHITE),start.length(),str.length()-end.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	// Enlarges the same day-number range to 2.5 times the base text size.
    	str.setSpan(new RelativeSizeSpan(2.5f),start.length(),str.length()-end.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	expireView.setText(str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bus.register in initialize so the destroyed activity no longer receives
        // events.
        bus.unregister(this);
    }

    @Override
    protected void addListener() {

    	noticeRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two radios are unchecked by hand so only one is checked. Any popup choice is
				// also cleared so only one source decides the type.
				homeworkRaido.setChecked(false);
				setCheckType(TYPE_CLASSNOTICE);
				if(choosePop!=null){
					choosePop.setUnChecked();
				}
				okBtn.setText("发布班级公告");
			}
		});
    	
    	homeworkRaido.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noticeRadio.setChecked(false);
				setCheckType(TYPE_HOMEWORK);
				if(choosePop!=null){
					choosePop.setUnChecked();
				}
				okBtn.setText("发布回家作业");
			}
		});
    	
    }
    
    /**
     * Records the type and shows the picture row only for class notices. Other types hide it but
     * leave any picked image in addImageView's tag.
     */
    private void setCheckType(int type){
    	currentType=type;
    	if(type==TYPE_CLASSNOTICE){
    		addImageLayout.setVisibility(View.VISIBLE);
    	}else{
    		addImageLayout.setVisibility(View.GONE);
    	}
    }

    MyDialog loadingDialog;
    
    /**
     * Shared handler named by the clickSelector annotations. It routes by comparing the clicked
     * view's identity with each injected field.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == okBtn) {
            	addHomeNotice(okBtn);
            } else if (v == backBtn) {
                finish();
            }else if(v==setTimeView){
            	// The dialog is built once. Its listener stores the chosen strings and redraws the
            	// validity label from the chosen Dates.
            	if(dialog==null){
            		dialog=new TimeRangeDialog(HomeNoticeActivity.this);
            		dialog.setOnSelectTimeRangeListener(new TimeRangeDialog.OnSelectTimeRangeListener() {
						
						@Override
						public void onSelectTimeRange(String startTimeStr,
								String endTimeStr, Date startTime, Date endTime) {
							HomeNoticeActivity.this.startTime=startTimeStr;
				        	HomeNoticeActivity.this.endTime=endTimeStr;
				        	setExpireTime(startTime, endTime, startTimeStr);
						}
					});
            	}
            	dialog.show();
            }else if(v==helloView){
            	Intent intent=new Intent(HomeNoticeActivity.this,DemoActivity.class);
            	intent.putExtra("info", info);
            	startActivity(intent);
            }else if(v==addImageView){
            	// Limits the picker to one image. The chosen path comes back in onActivityResult
            	// under REQUEST_IMAGE.
            	MultiImageSelector.create(HomeNoticeActivity.this)
                .showCamera(true) 
                .count(1)
                .single() 
                .multi() 
                .start(HomeNoticeActivity.this, REQUEST_IMAGE);
            }else if(v==moreBtn){
            	// Created on first use. Dismissing it restores the normal icon. A choice from it
            	// sets the type, unchecks both radios and relabels the button as "发布" plus the
            	// chosen text.
            	if(choosePop==null){
            		choosePop=new MessageTypeListPop(HomeNoticeActivity.this);
            		choosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							moreBtn.setImageResource(R.mipmap.more);
						}
					});
            		choosePop.setOnRadioBtnClickListener(new MessageTypeListPop.OnRadioBtnClickListener() {
						
						@Override
						public void onRadioBtnClick(int type, String text) {
							setCheckType(type);
							homeworkRaido.setChecked(false);
							noticeRadio.setChecked(false);
							okBtn.setText("发布"+text);
						}
					});
            	}
            	moreBtn.setImageResource(R.mipmap.more_press);
            	choosePop.showAsDropDown(homeworkRaido);
            }
        }
    };
    
    void addHomeNotice(final View view){
    	// Refuses to send only when both the text and the picked image path are empty. The path
    	// lives in addImageView's tag, set in onActivityResult.
    	if(StringUtils.isEmpty(editView.getText().toString())&&StringUtils.isEmpty((String) addImageView.getTag())){
			CommonUtil.showToast(this, "请先添加点东西吧！");
			return;
		}
    	if(loadingDialog==null){
    		loadingDialog=new MyDialog(this, "正在发布...");
    	}
    	// The trigger is disabled while sending to block repeat taps. Each result and error
    	// callback enables it again and dismisses the dialog.
    	loadingDialog.show();
    	view.setEnabled(false);

    	if(currentType==TYPE_WELCOME){
    		//发布欢迎词
    		Welcome welcome=new Welcome();
    		welcome.setBegintime(startTime);
    		welcome.setEndtime(endTime);
    		welcome.setClassid(info.getClassid());
    		welcome.setContent(editView.getText().toString());
    		
    		rest.addWelcome(this, welcome, new TaskHandler<BaseObjResult<String>>() {

				@Override
				public void postResult(ZWResult<BaseObjResult<String>> result) {
					if(result.bodyObj.isSuccess()){
						bus.post("EVENT_REFRESH_INDEX");
						finish();
					}else{
						CommonUtil.showToast(HomeNoticeActivity.this, result.bodyObj.getMsg());
					}
					view.setEnabled(true);
					loadingDialog.dismiss();
				}
				
				@Override
				public void postError(
						ZWResult<BaseObjResult<String>> result, Exception ex) {
					super.postError(result, ex);
					view.setEnabled(true);
					loadingDialog.dismiss();
				}
				
			});
    	}else{
    		
    		final HomeNotice entity=new HomeNotice();
    		entity.setClassid(info.getClassid());
    		entity.setNotice(editView.getText().toString());
    		entity.setBegintime(startTime);
    		entity.setEndtime(endTime);
    		
    		// For non-welcome types, the request is chosen by which radio is checked, not by
    		// currentType.
    		if(homeworkRaido.isChecked()){
    			//发布回家作业
    			requestHomeNotice(entity,true);
    		}else if(noticeRadio.isChecked()){
    			//班级公告
    			if(StringUtils.isNotEmpty((String) addImageView.getTag())){
    				// Image resizing and file lookups run off the UI thread. The upload is then
    				// started back on it through runOnUiThread.
    				new Thread(new Runnable() {
						
						@Override
						public void run() {

							//生成小图和大图
							List<String> resource=new ArrayList<String>();
							resource.add((String) addImageView.getTag());
							// Small versions are added first and large ones appended, so file0 is
							// the small image and file1 the large one. The reply is split in that
							// same order.
							List<String> dest=CommonUtil.decodeImage(resource);
							dest.addAll(CommonUtil.decodeBigImage(resource));
							
							final RequestParams req=new RequestParams();
							for(int i=0;i<dest.size();i++){
								try {
									// A file that cannot be found is logged and skipped, so its
									// part is left out of the request.
									req.put("file"+i, new File(dest.get(i)));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}

							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
	
								    //上传图片，返回的地址以逗号分隔小图和大图
									AsyncHttpClient client=new AsyncHttpClient();
									client.post(Urls.getAction(Urls.ACTION_UPLOAD_FILE), req, new AsyncHttpResponseHandler() {
										
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
											ResponseUpload upload=JSON.parseObject(new String(bytes), ResponseUpload.class);
											// The server reply is read as "small,large". The
											// notice is only posted when a comma is present;
											// otherwise it counts as a failed upload.
											if(StringUtils.isNotEmpty(upload.getUrl())&&StringUtils.contains(upload.getUrl(), ",")){
												String[] path=upload.getUrl().split(",");
												// Element 0 of the comma-split reply becomes the
												// small picture and element 1 the full picture. The
												// notice is then sent with isHomework false.
												entity.setPicsmall(path[0]);
												entity.setPic(path[1]);
												//图上传完成，再发布内容
												requestHomeNotice(entity,false);
											}else{
												// Reuses the failure path with a null throwable so a
												// bad reply and a network error end the same way.
												onFailure(statusCode, headers, bytes, null);
											}
										}
										
										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
									        CommonUtil.showToast(HomeNoticeActivity.this, "上传失败");
									        // Enables okBtn directly. This is the same view as the
									        // `view` parameter, because addHomeNotice is only
									        // called with okBtn.
									        okBtn.setEnabled(true);
									        loadingDialog.dismiss();
										}
									});
								}
							});
						}
					}).start();
    			}else{
    				requestHomeNotice(entity, false);
    			}
    		}
    	}
    }
    
    /**
     * Sends the notice with the homework flag. The result handling matches the welcome branch:
     * refresh the bus and close on success, or show the server message on failure.
     */
    void requestHomeNotice(HomeNotice entity, boolean isHomework){
    	rest.addHomeNotice(HomeNoticeActivity.this, entity, isHomework, new TaskHandler<BaseObjResult<String>>() {

			@Override
			public void postResult(ZWResult<BaseObjResult<String>> result) {
				if(result.bodyObj.isSuccess()){
					bus.post("EVENT_REFRESH_INDEX");
					finish();
				}else{
					CommonUtil.showToast(HomeNoticeActivity.this, result.bodyObj.getMsg());
				}
				okBtn.setEnabled(true);
				loadingDialog.dismiss();
			}
			
			@Override
			public void postError(
					ZWResult<BaseObjResult<String>> result, Exception ex) {
				okBtn.setEnabled(true);
				super.postError(result, ex);
				loadingDialog.dismiss();
			}
		});
    }
    
    /**
     * Created lazily by the moreBtn click and checked for null by both radio listeners.
     */
    MessageTypeListPop choosePop;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Keeps only the first selected path. Storing it as the tag is what addHomeNotice later
    	// reads to decide on an upload.
    	if(requestCode==REQUEST_IMAGE&&resultCode==Activity.RESULT_OK){
    		List<String> path=data.getStringArrayListExtra("select_result");
    		if(!CollectionUtils.isEmpty(path)){
    			addImageView.setTag(path.get(0));
    			ImageLoader.getInstance().displayImage(ImagePathUtils.getImagePath(1, path.get(0)), addImageView);
    		}
    	}
    }
    
    public void hideKeyboard(View view){
    	CommonUtil.hideKeyboard(this);
    }

}
