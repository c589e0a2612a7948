package com.welvotia.utils.httpdns;

/** A platform server answer: code 0 is success, msg its text, data the payload as JSON text. */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;

    public ResultInfo(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
