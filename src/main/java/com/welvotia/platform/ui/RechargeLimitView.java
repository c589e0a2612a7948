/*
 * Lets the user pick and save a recharge limit. At construction the view turns its switch on and
 * starts GetRechargeLimit, which turns the server's list of amounts into limitList, with a
 * current-limit header first when a limit is set and the custom entry last, and only then creates
 * the list dialog. Picking an entry or entering a custom amount sets rechargeLimit as a numeric
 * string, with "-1" for no limit. The post button runs SetRechargeLimit, which saves the value
 * into the session, rewrites the header and pops the view after a confirmation dialog.
 */
package com.welvotia.platform.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotia.platform.GowanService;
import com.welvotia.platform.api.ApiClientAccount;
import com.welvotia.platform.ui.dialog.ListDialog;
import com.welvotia.platform.ui.dialog.SetLimitDialog;
import com.welvotia.platform.util.DialogHelper;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeLimitView extends BaseAccountView implements View.OnClickListener {
    /**
     * Display label for the server's "-1"; list entries are matched against it with contains or
     * equals.
     */
    private static final String LIMIT_NOLIMIT = "不限额";
    /**
     * Label of the last list entry; picking any item that contains it opens the custom-amount
     * dialog.
     */
    private static final String LIMIT_USER_DEFINED = "自定义";
    private RelativeLayout rl_switch;
    private ImageButton ibSwitch;
    private LinearLayout ll_post;
    private RelativeLayout rl_money;
    private TextView gowan_sp_money;

    private ListDialog listDialog;
    /**
     * Stays null, like listDialog, until GetRechargeLimit succeeds, so tapping the amount row
     * before that or after a failed fetch does nothing.
     */
    private List<String> limitList = null;

    private Button postView;
    private boolean isStateOn;
    /**
     * Guards against overlapping SetRechargeLimit tasks; set before execute and cleared at the
     * start of onPostExecute.
     */
    private boolean isPosting;
    /**
     * Must parse as an int before any post; it starts null, so posting with no choice fails the
     * parse and shows the choose-amount toast.
     */
    private String rechargeLimit;
    private Drawable drOn;
    private Drawable drOff;

    public RechargeLimitView(Context context) {
        super(context);
        init(context);
    }

    public RechargeLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(getContext()).inflate(this.getResources().getIdentifier("gowan_recharge_limit", "layout", getContext().getPackageName()), this);
        postView = findViewById(this.getResources().getIdentifier("gowan_btn_post", "id", getContext().getPackageName()));
        rl_money = findViewById(this.getResources().getIdentifier("gowan_rl_money", "id", getContext().getPackageName()));
        rl_switch = findViewById(this.getResources().getIdentifier("gowan_rl_switch", "id", getContext().getPackageName()));
        gowan_sp_money = findViewById(this.getResources().getIdentifier("gowan_sp_money", "id", getContext().getPackageName()));
        ibSwitch = findViewById(this.getResources().getIdentifier("gowan_ib_switch", "id", getContext().getPackageName()));
        ll_post = findViewById(this.getResources().getIdentifier("gowan_ll_post", "id", getContext().getPackageName()));
        postView.setOnClickListener(this);
        ibSwitch.setOnClickListener(this);
        rl_money.setOnClickListener(this);
        rl_switch.setOnClickListener(this);

        gowan_sp_money.setText("");
        Resources res = context.getResources();
        drOn = res.getDrawable(this.getResources().getIdentifier("gowan_voice_on", "drawable", getContext().getPackageName()));
        drOff = res.getDrawable(this.getResources().getIdentifier("gowan_voice_off", "drawable", getContext().getPackageName()));
        // refreshBindView(false) right after flips isStateOn to true, so the view opens with the
        // switch on and both sections shown.
        isStateOn = false;
        isShowing = true;
        refreshBindView(false);
        new GetRechargeLimit().execute();
    }

    private void initLimitListDialog() {
        listDialog = new ListDialog(accountActivity);
        listDialog.setData(limitList);

        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id){
                listDialog.hide();
                LoggerUtil.d(limitList.get(position));
                listDialog.setSelectPosition(position);
                if(limitList.get(position).contains(LIMIT_USER_DEFINED)){
                    showLimitDialog();
                }else{
                    // Example: picking "100" stores "100" and shows the current-limit text with
                    // 100; picking the no-limit label stores "-1" and shows the no-limit text
                    // through setCurrentLimit's non-numeric branch. A header such as "当前额度：100" is
                    // stored whole and fails the parse on post, while "当前额度：不限额" contains the
                    // no-limit label and stores "-1".
                    rechargeLimit = limitList.get(position);
                    if(limitList.get(position).contains(LIMIT_NOLIMIT)){
                        rechargeLimit = "-1";
                    }
                    setCurrentLimit(limitList.get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == postView ) {
                if(!isPosting){
                    try {
                        // The parse only validates; the string itself is what SetRechargeLimit
                        // sends.
                        Integer.parseInt(rechargeLimit);
                    } catch (Exception e){
                        ToastUtil.getToastUtil().showToast("请选择额度");
                        return;
                    }
                    isPosting = true;
                    new SetRechargeLimit().execute();
                }
        } else if (rl_money == v) {
            if(listDialog != null){
                listDialog.show();
            }
        } else if (v == rl_switch || v == ibSwitch) {
            // Toggling changes only the display and isStateOn; nothing is sent until post or
            // cancelRechargeLimit.
            if(isStateOn){
                ibSwitch.setImageDrawable(drOff);
                ll_post.setVisibility(GONE);
                rl_money.setVisibility(GONE);
                isStateOn = false;
            }else{
                ibSwitch.setImageDrawable(drOn);
                ll_post.setVisibility(VISIBLE);
                rl_money.setVisibility(VISIBLE);
                isStateOn = true;
            }
        }
    }

    /**
     * true hides the amount row and post area with the off image, false shows them with the on
     * image; onClick repeats the same two branches inline.
     */
    private void refreshBindView(boolean switchOff) {
        if(switchOff){
            ibSwitch.setImageDrawable(drOff);
            ll_post.setVisibility(GONE);
            rl_money.setVisibility(GONE);
            isStateOn = false;
        }else{
            ibSwitch.setImageDrawable(drOn);
            ll_post.setVisibility(VISIBLE);
            rl_money.setVisibility(VISIBLE);
            isStateOn = true;
        }
    }

    public boolean isShowing;

    /**
     * With the switch on it returns without sending; with it off it posts "-1", removing the
     * limit, unless a post is already running. The parse check cannot fail for "-1".
     */
    public void cancelRechargeLimit() {
        isShowing = false;
        if(isStateOn){
            return;
        } else {
            rechargeLimit = "-1";
        }
        if(!isPosting){
            try {
                Integer.parseInt(rechargeLimit);
            } catch (Exception e){
                ToastUtil.getToastUtil().showToast("请选择额度");
                return;
            }
            isPosting = true;
            new SetRechargeLimit().execute();
        }
    }

    SetLimitDialog setLimitDialog;
    /**
     * The dialog and its listener are created once and reused on later calls.
     */
    public void showLimitDialog(){
        LoggerUtil.d("showLimitDialog");
        if(setLimitDialog==null){
            setLimitDialog = new SetLimitDialog(getContext());
            setLimitDialog.setTitle("请输入额度");
            setLimitDialog.setAction("确定");
            setLimitDialog.setActionClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeLimit = setLimitDialog.getLimit();
                    if(TextUtils.isEmpty(rechargeLimit)){
                        ToastUtil.getToastUtil().showToast("请输入额度");
                        return;
                    }
                    setLimitDialog.hide();
                    // Replaces the last entry, which is the appended custom label or an earlier
                    // custom amount, so one custom entry stays at the end. Example: entering 300
                    // makes the last item "自定义额度：300" and the label shows 300.
                    limitList.remove(limitList.size()-1);
                    limitList.add("自定义额度："+rechargeLimit);
                    setCurrentLimit(rechargeLimit);
                }
            });
        }
        setLimitDialog.show();
    }

    /**
     * Numeric input picks the text by sign: any negative, such as -1, gives the no-limit text, 0
     * the not-set text, 150 the current-limit text with 150. Non-numeric input shows the no-limit
     * text only for the exact no-limit label, otherwise the text as given.
     */
    private void setCurrentLimit(String s){
        if(gowan_sp_money!=null){
            try {
                int money = Integer.parseInt(s);
                if (money < 0) {
                    gowan_sp_money.setText("当前额度：不限额");
                } else if (money == 0) {
                    gowan_sp_money.setText("未设置");
                } else {
                    gowan_sp_money.setText("当前额度：" + money);
                }
            } catch (Exception e){
                if(s.equals(LIMIT_NOLIMIT)){
                    gowan_sp_money.setText("当前额度：不限额");
                } else {
                    gowan_sp_money.setText(s);
                }
            }
        }
    }


    class GetRechargeLimit extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... typeIds) {
            // Runs off the UI thread; onPostExecute expects the result to be a JSON array string
            // of amounts.
            return ApiClientAccount.getInstance(getContext()).parseJsonData(null);
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result == null) {
                ToastUtil.getToastUtil().showToast("获取限额出错");
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    limitList = new ArrayList<String>();
                    for(int i=0;i<jsonArray.length();i++){
                        String item = jsonArray.getString(i);
                        // Example: ["50","100","-1"] with a session limit of 100 becomes the 100
                        // header, 50, 100, the no-limit label, then the custom label.
                        if(item.equals("-1")) {
                            limitList.add(LIMIT_NOLIMIT);
                        } else {
                            limitList.add(item);
                        }
                    }
                    // A session limit of 0 adds no header, so SetRechargeLimit later has no header
                    // to rewrite.
                    if(GowanService.mSession.chargeLimit != 0){
                        if(GowanService.mSession.chargeLimit== -1){
                            limitList.add(0,"当前额度："+LIMIT_NOLIMIT);
                        } else {
                            limitList.add(0, "当前额度：" + GowanService.mSession.chargeLimit);
                        }
                    }
                    limitList.add(LIMIT_USER_DEFINED);
                    setCurrentLimit(GowanService.mSession.chargeLimit+"");
                    // Not reached on a null result or malformed JSON, so the list dialog is not
                    // created then.
                    initLimitListDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SetRechargeLimit extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress dialog is up before the request
            // starts.
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                LoggerUtil.d("额度："+rechargeLimit);
                return ApiClientAccount.getInstance(getContext()).setRechargeLimit(rechargeLimit);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared before any check, so every outcome allows another post.
            isPosting = false;
            if(loadDialog!=null){
                loadDialog.dismiss();
            }
            if (result == null) {
                showRechargeLimitErr();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without an integer code throws JSONException, which is only logged,
                    // so no result dialog appears.
                    final int retCode = jsonObject.getInt("code");
                    if (retCode == 0) {
                        if (GowanService.mSession != null) {
                            GowanService.mSession.chargeLimit = Integer.parseInt(rechargeLimit);
                            // Rewrites the header only when the first entry is one; saving 200
                            // makes it the current-limit text with 200, saving -1 the no-limit
                            // text.
                            if(limitList.size()>0 && limitList.get(0).contains("当前额度")){
                                String newItem = "当前额度："+(GowanService.mSession.chargeLimit == -1 ? LIMIT_NOLIMIT : GowanService.mSession.chargeLimit);
                                limitList.remove(0);
                                limitList.add(0,newItem);
                            }
                        }
                        // Closing the success dialog pops this view from the activity's stack.
                        showRechargeLimitOk(new HintDialogCallback() {
                            @Override
                            public void dismiss() {
                                accountActivity.popViewFromStack();
                            }
                        });

                    } else {
                        showRechargeLimitErr();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
