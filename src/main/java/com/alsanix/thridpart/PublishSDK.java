/*
 * Keeps one JH SDK session in step with the game and the activity. onCreate starts the SDK init.
 * The sdkIniting, sdkInited and willLogin flags then decide whether a later initSDK call from the
 * game waits for that init, is answered at once, or starts a new one. Game calls such as login,
 * pay and submitEvent turn their JSON into JH models and call the SDK with the current activity
 * from SDKWrapper, while sdkCallBack turns SDK results into bridge calls. Activity lifecycle,
 * intent, permission and result events are forwarded to the SDK, and intent URIs and share results
 * are also reported to the game.
 */
package com.alsanix.thridpart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.platform.ui.ProgressWebView;
import com.tencent.bugly.crashreport.CrashReport;
import com.alsanix.bridge.AlsaNixBridge;
import com.alsanix.utils.Utils;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the JH publishing SDK to the game: requests from the game come in as JSON strings, and
 * results go back through AlsaNixBridge.
 */
public class PublishSDK implements SDKWrapper.SDKInterface {

    /**
     * Set by the constructor, so getInstance returns null until a PublishSDK has been created, and
     * the most recently created one afterwards.
     */
    private static PublishSDK instance;
    public static PublishSDK getInstance(){
        return instance;
    }

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request code for the share chooser; onActivityResult matches on it to tell the share result
     * apart from other activity results.
     */
    private final int SHARE_REQUEST_CODE = 16667;

    private SDKWrapper.PreInitCallback preInitCallback = null;
    private User userInfo;
    /**
     * Built in onCreate and reused when initSDK has to start the init again.
     */
    private JHInitParams initInfo;
    /**
     * Last intent URI report sent to the game, as built by dealWithNewIntent.
     */
    private String intentData;
    /**
     * sdkIniting is set before each init starts; while it is true, initSDK only records that the
     * game is waiting.
     */
    private boolean sdkIniting = false;
    private boolean sdkInited = false;
    /**
     * Set once the game has asked for init; onInitSuccess only notifies the game when it is set,
     * so the init started by onCreate stays silent until initSDK is called. It is not cleared
     * afterwards.
     */
    private boolean willLogin = false;

    public PublishSDK(){
        instance = this;
    }

    /**
     * Shape of the JSON the game passes to pay; getPayParams copies it into a JHOrder.
     */
    private class JSPayParams{
        String    productId       = "";             //商品 ID
        String    productName     = "";             //商品名字
        int       serverId        = 0;                  //区服 ID
        String    serverName      = "";             //区服名字
        String    money           = "0";            //充值金额,只能是整数数字,比如 10
        String    orderNo         = "";             //订单 ID:属于游戏
        int       roleId          = 0;                  //角色 ID
        String    roleName        = "";             //角色名字
        int       roleLevel       = 1;                   //游戏内角色等级
        int       vipLevel        = 0;                   //游戏内vip等级
        String    developerPayload = "";
        String notifyurl = "";
    }

    private class AchievementInfo{
        String achievementId = "";
        int steps = 0;
    }

    /**
     * Shape of the JSON passed to submitEvent; eventName selects which SDK call, if any, is made.
     */
    private class EventInfo{
        String eventName = "";      //create创建角色,login角色登录,upgrade角色升级
        int serverId = 0;           //区服ID
        String serverName = "";     //区服名称
        int roleId =  0;            //角色ID
        String roleName = "";       //角色名称
        int roleLevel = 1;          //角色等级
        int vipLevel = 0;           //VIP等级
        int userMoney = 0;          //游戏内用户货币数量
        String msg = "";
    }

    private class LinkInfo{
        String url = "";
        int windowType = 0;
    }

    /**
     * Shape of the JSON passed to showUpdateApkDialog; isMandatoryUpdate makes the dialog
     * non-cancelable and drops its cancel button.
     */
    private class UpdateApkInfo{
        String url = "";
        String version = "";
        boolean isMandatoryUpdate = false;
    }

    private JHSDK.onSDKListener sdkCallBack = new JHSDK.onSDKListener() {
        @Override
        public void onInitFailed(int code, String msg) {
            // Clearing sdkIniting lets the next initSDK call start a fresh init instead of
            // waiting. The failure is sent to the game whether or not it has asked for init yet.
            sdkIniting = false;
            Utils.debugLog(TAG, "onInitFailed code:" + code + " msg:" + msg);
            AlsaNixBridge.onInitFail();
        }

        @Override
        public void onInitSuccess() {
            // With sdkInited set, any later initSDK call is answered at once; if the game already
            // asked while init ran, it is answered here with the config from getGameInfo.
            sdkInited = true;
            sdkIniting = false;
            if(willLogin){
                AlsaNixBridge.onInitSuccess(getGameInfo());
            }
        }

        @Override
        public void onPaySuccess(JHOrder jhOrder) {
            AlsaNixBridge.onPaySuccess(new Gson().toJson(jhOrder));
        }

        @Override
        public void onPayFailed(int code, String msg) {
            AlsaNixBridge.onPayFail(getCodeMsg(code,msg));
        }

        @Override
        public void onExitSuccess() {
            // Reached once the SDK's exit view, shown by exit or onBackPressed, confirms; the
            // process ends with status 0.
            System.exit(0);
        }

        @Override
        public void onLogout() {
            Utils.debugLog(TAG, "注销成功");
            AlsaNixBridge.onLogoutSuccess();
        }

        @Override
        public void onLoginSuccess(User user) {
            // The game receives the user's toString form, not JSON built here.
            userInfo = user;
            AlsaNixBridge.onLoginSuccess(user.toString());
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            AlsaNixBridge.onLoginFail(getCodeMsg(code,msg));
        }
    };

    /**
     * Gives {"code":…,"msg":…}. A JSONException is only logged, so the game still gets whatever
     * fields were put.
     */
    private String getCodeMsg(int code, String msg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code",code);
            jsonObject.put("msg",msg);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Each property name in jhsdkconf.ini, read through Utils, becomes a JSON key with its string
     * value, so a line key=value yields {"key":"value"}. A key that fails to be put is logged and
     * skipped.
     */
    public String getGameInfo(){
        JSONObject configObject = new JSONObject();
        Properties properties = Utils.readIniFileAsProperties(SDKWrapper.shared().getActivity(),"jhsdkconf.ini");
        for (String key : properties.stringPropertyNames()) {
            try {
                configObject.put(key,properties.getProperty(key));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return configObject.toString();
    }

    public void initSDK(String param){
        // Three cases: an init in progress only marks the game as waiting, a finished init is
        // reported at once, and otherwise a new init is started below.
        if(sdkIniting){
            willLogin = true;
            return;
        }else if(sdkInited){
            AlsaNixBridge.onInitSuccess(getGameInfo());
            return;
        }
        // Reached only after a failed init, or before onCreate has set initInfo. The game waits for
        // this init as it would for the one onCreate starts.
        sdkIniting = true;
        willLogin = true;
        JHSDK.getInstance().init(SDKWrapper.shared().getActivity(),this.initInfo,sdkCallBack);
    }



    public void login(String param){
        JHSDK.getInstance().login(SDKWrapper.shared().getActivity());
    }

    /**
     * Reports logout to the game right after asking the SDK, without waiting for the SDK's
     * onLogout callback, which sends the same notice.
     */
    public void logout(String param){
        JHSDK.getInstance().logout(SDKWrapper.shared().getActivity());
        AlsaNixBridge.onLogoutSuccess();
    }

    /**
     * Numeric fields are sent to the SDK as strings, e.g. serverId 3 becomes "3"; only money
     * becomes an int amount.
     */
    private JHOrder getPayParams(String param){
        JSPayParams jsPayParams = new Gson().fromJson(param,JSPayParams.class);
        JHOrder payParams = new JHOrder();
        payParams.setServerId(String.valueOf(jsPayParams.serverId));
        payParams.setServerName(String.valueOf(jsPayParams.serverName));
        payParams.setRoleId(String.valueOf(jsPayParams.roleId));
        payParams.setRoleName(jsPayParams.roleName);
        payParams.setRoleLevel(String.valueOf(jsPayParams.roleLevel));
        payParams.setProductId(jsPayParams.productId);
        payParams.setProductName(jsPayParams.productName);
        payParams.setCpOrderId(jsPayParams.orderNo);
        payParams.setVipLevel(String.valueOf(jsPayParams.vipLevel));
        // money must be an integer string: "10" gives 10, while "9.99" or "" makes parseInt throw
        // NumberFormatException out of pay.
        payParams.setAmount(Integer.parseInt(jsPayParams.money));
        payParams.setCallbackURL(jsPayParams.notifyurl);
        payParams.setCallBackInfo(jsPayParams.developerPayload);
        return payParams;
    }

    public void pay(String param){
        JHOrder payParams = getPayParams(param);
        JHSDK.getInstance().pay(SDKWrapper.shared().getActivity(),payParams);
    }

    public void submitEvent(String param){
        Utils.debugLog(TAG,"submitEvent:" + param);
        EventInfo eventInfo = new Gson().fromJson(param, EventInfo.class);
        JHRoleData roleData = new JHRoleData();
        roleData.setRoleId(String.valueOf(eventInfo.roleId));
        roleData.setRoleName(eventInfo.roleName);
        roleData.setRoleLevel(String.valueOf(eventInfo.roleLevel));
        roleData.setServerId(String.valueOf(eventInfo.serverId));
        roleData.setServerName(eventInfo.serverName);
        roleData.setVipLevel(String.valueOf(eventInfo.vipLevel));
        roleData.setUserMoney(String.valueOf(eventInfo.userMoney));
        // Only create, login and upgrade reach the SDK; the other listed names, and any unlisted
        // one, do nothing here.
        if (eventInfo.eventName.equals("userLogin")){
        }else if(eventInfo.eventName.equals("userLoginError")){
        }else if(eventInfo.eventName.equals("selectServer")){
        }else if(eventInfo.eventName.equals("create")){
            JHSDK.getInstance().roleCreate(SDKWrapper.shared().getActivity(),roleData);
        }else if(eventInfo.eventName.equals("selectActor")){
        }else if(eventInfo.eventName.equals("login")){
            // Tags later crash reports with the role ID before the role login is sent.
            CrashReport.setUserId(String.valueOf(eventInfo.roleId));
            JHSDK.getInstance().roleLogin(SDKWrapper.shared().getActivity(),roleData);
        }else if(eventInfo.eventName.equals("loginError")){
        }else if(eventInfo.eventName.equals("logout")){
        }else if(eventInfo.eventName.equals("upgrade")){
            JHSDK.getInstance().roleLevelUp(SDKWrapper.shared().getActivity(),roleData);
        }else if(eventInfo.eventName.equals("offline")){
        }else if(eventInfo.eventName.equals("updateBegin")){
        }else if(eventInfo.eventName.equals("updateEnd")){
        }else if(eventInfo.eventName.equals("updateError")){
        }
    }

    public void openLink(String param){
        LinkInfo linkInfo = new Gson().fromJson(param,LinkInfo.class);
        // Hands the URL to the system, which opens it in whichever app handles that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkInfo.url));
        SDKWrapper.shared().getActivity().startActivity(intent);
    }

    public void setCADPAVisible(String param){
    }

    public void exit(String param){
        // When the SDK provides an exit view, the process ends only once it reports onExitSuccess;
        // otherwise the game exits at once.
        if(JHSDK.getInstance().hasExitView()){
            JHSDK.getInstance().showExitView(SDKWrapper.shared().getActivity());
        }else{
            System.exit(0);
        }
    }

    public void showUpdateApkDialog(String param){
        Utils.debugLog(TAG,"showUpdateApkDialog:"+param);
        UpdateApkInfo updateApkInfo = new Gson().fromJson(param,UpdateApkInfo.class);
        Activity activity = SDKWrapper.shared().getActivity();
        // For a mandatory update, back presses and outside taps cannot dismiss the dialog, and it
        // shows only the update button, which opens the download URL with ACTION_VIEW.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本")
                .setMessage("新版本：" + updateApkInfo.version)
                .setCancelable(!updateApkInfo.isMandatoryUpdate)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateApkInfo.url)));
                    }
                });
        if(!updateApkInfo.isMandatoryUpdate){
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    /**
     * param is the page's URL; it shows in a ProgressWebView inside a dialog, under the page title.
     */
    public void showPrivacyPolicyView(String param){
        Activity activity = SDKWrapper.shared().getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        ProgressWebView webView = new ProgressWebView(activity);
        webView.setTitle(titleView);
        layout.addView(titleView);
        // MATCH_PARENT in both directions lets the web view fill the space under the title row.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        webView.loadUrl(param);
        dialog.show();
    }

    public void showSystemShare(String param){
        Activity activity = SDKWrapper.shared().getActivity();
        // Shares param as plain text through the system chooser; the outcome comes back to
        // onActivityResult under SHARE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, param);
        activity.startActivityForResult(Intent.createChooser(intent, null), SHARE_REQUEST_CODE);
    }

    public void showShareDialog(String param){
    }

    /**
     * Only intents with a data URI are reported. For example, onCreate launched with a URI sends
     * {"isCreate":true,"uri":"..."}, and a later onNewIntent sends the same with false.
     */
    private void dealWithNewIntent(Intent intent,boolean isCreate){
        Uri data = intent.getData();
        Utils.debugLog(TAG,"onNewIntent:" + data + " | isCreate:"+ (isCreate ? "true" : "false"));
        if(data != null){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("isCreate",isCreate);
                jsonObject.put("uri",data.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
            intentData = jsonObject.toString();
            AlsaNixBridge.onNewIntent(intentData);
        }
    }

    /**
     * Used for intents arriving while the activity runs, so isCreate is false.
     */
    private void dealWithNewIntent(Intent intent){
        dealWithNewIntent(intent,false);
    }

    public void openShare(String param){
        Utils.debugLog(TAG,"openShare:" + param);
    }

    public void updateGame(String param){
        Utils.debugLog(TAG,"updateGame:" + param);
    }

    public void switchAccount(String param){
    }

    public void openReview(String param){
        Utils.debugLog(TAG,"openReview");
    }

    public void showAchievements(String param){
        Utils.debugLog(TAG,"showAchievements");
    }

    public void setToastEnable(String param){
        Utils.debugLog(TAG,"setToastEnable: " + param);
    }

    public void achievementIncrement(String param){
        Utils.debugLog(TAG,"achievementIncrement:"  + param);
    }

    public void achievementUnlock(String param){
        Utils.debugLog(TAG,"achievementUnlock: " + param);
    }

    private void initAchievementCallback(){
        Utils.debugLog(TAG,"initAchievementCallback");
    }

    public void momentOpen(String param){
        Utils.debugLog(TAG,"momentOpen:" + param);
    }

    public void fetchNotification(String param){
        Utils.debugLog(TAG,"fetchNotification");
    }

    private void initMomentCallback(){
        Utils.debugLog(TAG,"setMomentCallback");
    }


    @Override
    public void onAppCreate(Application application) {
        Utils.debugLog(TAG,"onAppCreate");
    }

    @Override
    public void attachBaseContext(Context baseContext) {

    }

    @Override
    public void onAppAttachBaseContext(Application application, Context baseContext) {
        JHSDK.getInstance().applicationAttachBaseContext(application,baseContext);
    }

    @Override
    public void preInit(SDKWrapper.PreInitCallback callback) {
        // No pre-init work is done, so the callback runs right away on the calling thread.
        callback.callback();
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity)context;
        // The launch intent is handled before init starts, so a URI the app was opened with is
        // sent to the game first.
        dealWithNewIntent(activity.getIntent(),true);
        // Set before init starts so an initSDK call that arrives while it runs waits for this init
        // instead of starting another.
        this.sdkIniting = true;
        this.initInfo = new JHInitParams();

        // Portrait: the SDK is told the game is not in landscape.
        this.initInfo.setLandScape(false);
        JHSDK.getInstance().init(activity,this.initInfo,sdkCallBack);
    }

    @Override
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onStart() {
        // Lifecycle calls are forwarded to the SDK with the activity SDKWrapper currently holds,
        // not the context onCreate received.
        JHSDK.getInstance().onStart(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onPause() {
        JHSDK.getInstance().onPause(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onResume() {
        JHSDK.getInstance().onResume(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onStop() {
        JHSDK.getInstance().onStop(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onDestroy() {
        JHSDK.getInstance().onDestroy(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onRestart() {
        JHSDK.getInstance().onRestart(SDKWrapper.shared().getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The SDK sees the intent before the game is told about its URI.
        JHSDK.getInstance().onNewIntent(intent);
        dealWithNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game gets {"code":resultCode}; for example RESULT_OK gives -1 and RESULT_CANCELED
        // gives 0.
        if(requestCode == SHARE_REQUEST_CODE){
            Utils.debugLog(TAG,"onSystemShareCallback:" + resultCode);
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("code",resultCode);
            }catch (JSONException e){
                e.printStackTrace();
            }
            AlsaNixBridge.onSystemShareCallback(jsonObject.toString());
        }
        // Every result, the share result included, is still passed to the SDK.
        JHSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JHSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.debugLog(TAG, "onRequestPermissionsResult() called requestCode = " + requestCode + " ,permissions = " + Arrays.toString(permissions) + " ,grantResults = " + Arrays.toString(grantResults));
        JHSDK.getInstance().onRequestPermissionsResult(requestCode,  permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back press follows the same rule as exit: show the SDK's exit view if it has one, else
        // end the process.
        if(JHSDK.getInstance().hasExitView()){
            JHSDK.getInstance().showExitView(SDKWrapper.shared().getActivity());
        }else{
            System.exit(0);
        }
    }
}
