/*
 * Tracks play time for the anti-addiction check, reports it to the server through ApiClient and
 * acts on the server's verdict. openAntiAddictionSystem first reports 0 minutes. Once that report
 * is answered, it starts a timer that counts minutes in the static min and, on every fifth tick,
 * has mHandler send a 5-minute report. Each answer goes to dealUploadResult, which may stop
 * tracking, schedule a forced-exit dialog, or show the server message and log out. The static
 * needSystem flag gates every step, and nothing here sets it back to true.
 */
package com.welvotia.platform.sdkfuntion.AntiAddictionSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.welvotia.platform.GowanService;
import com.welvotia.platform.LocalConfig;
import com.welvotia.platform.SdkCenterManger;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.encode.EncryptionUtil;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.verify.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionSystemManager {

	private static AntiAddictionSystemManager manager;
	private Activity mActivity;
	private static Timer timer;
	private static int min = 0;
	public static boolean needSystem = !LocalConfig.ignoreAntiAddictionLogin;

	protected AntiAddictionSystemManager(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Lazily creates one shared instance. The activity passed on the first call is kept, and
	 * activities passed later are ignored.
	 */
	public static AntiAddictionSystemManager getInstance(Activity mActivity) {
		if(manager==null){
			manager = new AntiAddictionSystemManager(mActivity);
		}
		return manager;
	}

	/******
	 * 开启防沉迷的时间统计
	 */
	public void openAntiAddictionSystem() {
		//判断是否需要防沉迷
		if(!needSystem){
			return;
		}
		ApiClient.getInstance(mActivity).sendAntiAddictionTime(0, SdkCenterManger.getInstance().getUid(),
				GowanService.mSession.age+"", new ApiClient.ResultInfoCallBack() {
					@Override
					public void onFinish(ResultInfo info) {
						dealUploadResult(info,1);
						
						/******每分钟计时一次，每满5分钟上传一次时间*/
						if (needSystem) {
							FLoggerUtil.d("开启防沉迷上传定时器");
							// The first tick comes one minute after start, then one every minute.
							// The task runs on the Timer's own thread and hands the upload to
							// mHandler.
							timer = new Timer();
							timer.schedule(new TimerTask(){
		
				                public void run() {
				                	min +=1;
				                	if(min==5){
				                		FLoggerUtil.d("正在上传防沉迷时间");
				                		min = 0;
				                		mHandler.sendEmptyMessage(1000);
				                	}
				                }      
				            }, 60*1000,60*1000);
						}
					}
				});
	}

	/******
	 * 上传防沉迷时间
	 */
	public void uploadAntiAddictionTime() {
		if(!needSystem){
			return;
		}
		FLoggerUtil.d("立即上传防沉迷时间---------------------");
		ApiClient.getInstance(mActivity).sendAntiAddictionTime(min, SdkCenterManger.getInstance().getUid(),
				GowanService.mSession.age+"", new ApiClient.ResultInfoCallBack() {
					@Override
					public void onFinish(ResultInfo info) {
						FLoggerUtil.d(info.data);
					}
				});
		// Resetting min here means the next fifth-tick report counts from zero, so minutes sent by
		// this call are not sent again.
		min = 0;
	}
	
	/******
	 * 关闭防沉迷上传系统
	 */
	public void closeAntiAddictionSystem(){

		//如果防沉迷需要提示，取消定时器线程
		if (needSystem) {
			FLoggerUtil.d("关闭防沉迷上传定时器");
			if (timer != null) {
				timer.cancel();
				timer=null;
			}
		}
	}

	public void dealUploadResult(ResultInfo info,int from) {
		if(needSystem){
			try {
				if(info.code==0) {
					JSONObject jsonObject = new JSONObject(info.data);
					LoggerUtil.d("jsonObject:" + jsonObject);
					String op_type = jsonObject.optString("op_type");
					int surplus_time = jsonObject.optInt("surplus_time");
					switch (op_type) {
						case "200":
							closeAntiAddictionSystem();
							needSystem = false;
							break;
						case "0":
							//未成年玩家游戏
							LoggerUtil.d("未成年玩家所剩余时间（秒）：" + surplus_time);
							// surplus_time is in seconds. For example, 240 becomes 240000 ms,
							// which is within the 300000 ms window, so the timer stops and the
							// exit dialog appears after 4 minutes. A value of 600 becomes 600000,
							// so only the log line below runs.
							int time = surplus_time * 1000;
							LoggerUtil.d("未成年玩家所剩余时间（毫秒）：" + time);

							if (time <= 1000 * 60 * 5) {
								closeAntiAddictionSystem();
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										LoggerUtil.d("未成年玩家已到游戏结束时间");
										new AlertDialog.Builder(mActivity).setTitle("温馨提示").setMessage("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。您的游戏时长已达到限制上限，请您合理安排游戏时间，劳逸结合。").setCancelable(false).setNegativeButton("退出", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The dialog cannot be cancelled, so this button,
												// which ends the whole process, is its only way out.
												System.exit(0);
											}
										}).show();
									}
								}, time);
							}
							LoggerUtil.d("未成年玩家还未到游戏结束时间");
							break;
						// Any other op_type stops the timer. Only when from is 1 is the server's
						// msg also shown, and its button logs the user out half a second later
						// through message 2000.
						default:
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAntiAddictionSystem();
								}
							});

							if (from == 1) {
								//弹框提示
								new AlertDialog.Builder(mActivity).setTitle("温馨提示").setMessage(info.msg).setCancelable(false).setNegativeButton("退出", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mHandler.sendEmptyMessageDelayed(2000, 500);
									}
								}).show();
							}
					}
				}else if(info.code==200){
					closeAntiAddictionSystem();
					needSystem = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * the manager. Messages 990 and 1000 both send a fixed 5-minute report.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 990:
			case 1000:
				//上传防沉迷时间
				ApiClient.getInstance(mActivity).sendAntiAddictionTime(5, SdkCenterManger.getInstance().getUid(),
						GowanService.mSession.age+"", new ApiClient.ResultInfoCallBack() {
							@Override
							public void onFinish(ResultInfo info) {
								dealUploadResult(info,1);
							}
						});
				break;

			case 2000:
				SdkCenterManger.getInstance().loginOut(mActivity, true);
				break;
			}
		}
	};

	/**
	 * 服务器加密返回结果解密
	 * @param result 请求服务器返回的数据
	 * @return 解密后的返回数据
	 * @throws JSONException
	 */
	public String decryptResponseResult(String result) throws JSONException {
		// Throws JSONException unless the response has a data object with string fields d and ts.
		// The key comes from MD5-hashing ts, doubling the hash and passing it to getEvenStr.
		JSONObject decodeResultObj = new JSONObject(result);
		JSONObject dataObject = decodeResultObj.getJSONObject("data");

		//服务器处理好的结果数据
        String dString = dataObject.getString("d");
		//时间戳 用来作为解密的key值
        String ts =EncoderUtil.encodeByMD5(dataObject.getString("ts"));
        String key = StringUtils.getEvenStr(ts+ts);
        String decryptResult = EncryptionUtil.decrypt(dString,key);
        LoggerUtil.d("decrypt result: "+decryptResult);
		return decryptResult;
	}
}
