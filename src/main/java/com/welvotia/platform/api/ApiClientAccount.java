package com.welvotia.platform.api;

import android.content.Context;

import com.welvotia.utils.httpdns.ResultInfo;

/** The account calls: real name and the recharge limit. */
public class ApiClientAccount extends ApiClient {

    private static ApiClientAccount instance;

    public static ApiClientAccount getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClientAccount(context);
        }
        return instance;
    }

    protected ApiClientAccount(Context context) {
        super(context);
    }

    public void realName(String realName, String card, int pos, ResultInfoCallBack callBack) {
        request("real_name", params("name", realName, "card", card, "pos", pos), callBack);
    }

    /**
     * The recharge-limit choices as JSON array text, read from response or, when it is null,
     * fetched from the server; null on failure. Blocks when it fetches.
     */
    public String parseJsonData(String response) {
        if (response == null) {
            response = post("recharge_limit_list", params());
        }
        ResultInfo info = toResultInfo(response);
        return info.code == 0 ? info.data : null;
    }

    /** Stores the limit on the server and gives its answer's text, null when unreachable. Blocks. */
    public String setRechargeLimit(String limit) {
        return post("recharge_limit", params("limit", limit));
    }
}
