/*
 * Shows the identity-verification form or its success panel, chosen from the session's
 * realNameStatus when the view is built. Submitting checks name and ID number, then calls
 * ApiClientAccount.realName; on success the session is marked verified, the returned age is
 * stored, GowanService.commonCallBack is notified and the success panel is inflated. isSending
 * blocks repeat submits until the callback arrives, and the OK button closes the view through
 * accountActivity, with strPos deciding whether the activity also finishes.
 */
package com.welvotia.platform.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvotia.platform.AccountActivity;
import com.welvotia.platform.GowanService;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.platform.api.ApiClientAccount;
import com.welvotia.platform.util.DialogHelper;
import com.welvotia.platform.util.Utils;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends BaseAccountView implements View.OnClickListener{
    private TextView etRealName;
    private TextView etCard;

    /**
     * Set before the request and cleared first in its callback, whatever the outcome.
     */
    boolean isSending;
    private String realName;
    private String card;
    private Button postView;
    private ScrollView editScroll;
    private ScrollView okScroll;
    private Button okView;

    /**
     * Only the three-argument constructor sets accountActivity and strPos; with the layout
     * constructors both stay null, while the OK branch calls accountActivity.
     */
    AccountActivity accountActivity;
    String strPos;

    @Override
    public void onClick(View v) {
        if (v == postView) {
            if(!isSending) {
                realName = etRealName.getText().toString();
                card = etCard.getText().toString();
                // Checks run in order and stop at the first failure with its own toast: empty
                // name, empty ID number, then Utils.idNumberValidation.
                if(TextUtils.isEmpty(realName)){
                    ToastUtil.getToastUtil().showToast("姓名不能为空");
                    return;
                }
                if(TextUtils.isEmpty(card)){
                    ToastUtil.getToastUtil().showToast("身份证号不能为空");
                    return;
                }
                if(!Utils.idNumberValidation(card)){
                    ToastUtil.getToastUtil().showToast("身份证号不正确");
                    return;
                }
                // Set before the call so further taps on the post button are ignored while the
                // request runs.
                isSending = true;
                apiRealName();
            }
        } else if (v == okView){
            // The view is popped first; strPos "2" then also finishes the activity with result 0,
            // while "3", other values or null leave it open.
            accountActivity.popViewFromStack();
            if(strPos!=null){
                if(strPos.equals("2")){
                    accountActivity.finishResult(0);
                } else if(strPos.equals("3")){
                }
            }
        }
    }

    public RealNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RealNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RealNameView(Context context,AccountActivity accountActivity, String strPos) {
        super(context);
        this.accountActivity = accountActivity;
        this.strPos = strPos;
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(getContext()).inflate(this.getResources().getIdentifier("gowan_real_name", "layout", getContext().getPackageName()), this);
        // Status 0 shows the editable form; any other value goes straight to the success panel.
        if(GowanService.mSession.realNameStatus == 0){
            initEditView();
        } else {
            initSuccessView();
        }
    }

    private void initEditView() {
        ((ViewStub)findViewById(this.getResources().getIdentifier("viewstub_real_name_edit", "id", getContext().getPackageName()))).inflate();
        postView = findViewById(this.getResources().getIdentifier("gowan_btn_post", "id", getContext().getPackageName()));
        etRealName = findViewById(this.getResources().getIdentifier("gowan_et_real_name", "id", getContext().getPackageName()));
        etCard = findViewById(this.getResources().getIdentifier("gowan_et_card", "id", getContext().getPackageName()));
        editScroll = findViewById(this.getResources().getIdentifier("gowan_edit_container", "id", getContext().getPackageName()));
        postView.setOnClickListener(this);
    }
    /**
     * Called at init or after a successful submit; in the second case the form's scroll container
     * is hidden so only the success panel remains. editScroll is null when the view opened in the
     * success state.
     */
    private void initSuccessView() {
        ((ViewStub)findViewById(this.getResources().getIdentifier("viewstub_real_name_success", "id", getContext().getPackageName()))).inflate();
        okView = findViewById(this.getResources().getIdentifier("gowan_btn_ok", "id", getContext().getPackageName()));
        okScroll = findViewById(this.getResources().getIdentifier("gowan_ok_container", "id", getContext().getPackageName()));
        okView.setOnClickListener(this);
        if(editScroll !=null){
            editScroll.setVisibility(GONE);
        }
    }

    private void apiRealName(){
        // Defaults to 0; strPos "2" sends 2, and a non-numeric value is swallowed and leaves 0.
        int pos = 0;
        if(strPos!=null&& !TextUtils.isEmpty(strPos)){
            try {
                pos = Integer.parseInt(strPos);
            } catch (Exception e) {
            }
        }
        // loadDialog is not declared in this class and comes from BaseAccountView; the callback
        // dismisses it.
        loadDialog = DialogHelper.showProgress(getContext(), "", false);
        loadDialog.show();
        ApiClientAccount.getInstance(getContext()).realName(realName,card,pos,new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                isSending = false;
                if (result == null) {
                    showRealNameErr();
                } else {
                    try {
                        // A nonzero code shows the server message and keeps the form; isSending is
                        // already cleared, so the user can submit again.
                        if(result.code != 0){
                            ToastUtil.getToastUtil().showToast(result.msg);
                            return;
                        }
                        if (GowanService.mSession != null){
                            GowanService.mSession.realNameStatus = 1;
                            // The session is marked verified before result.data is parsed; if the
                            // data is not a JSON object, the JSONException skips the callback and
                            // initSuccessView.
                            JSONObject jsonData = new JSONObject(result.data);
                            // age is optional; without it the session keeps its previous age,
                            // which is still passed to realNameOnFinish.
                            if(jsonData.has("age")){
                                GowanService.mSession.age = jsonData.getInt("age");
                            }
                            if(GowanService.commonCallBack != null){
                                GowanService.commonCallBack.realNameOnFinish(GowanService.mSession.age);
                            }
                        }
                        // Reached even when mSession is null, as long as the code is 0.
                        initSuccessView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
