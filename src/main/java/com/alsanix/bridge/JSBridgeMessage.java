/*
 * Holds one bridge message: a type naming the target, and a string param that the one-argument
 * constructor sets to empty. convertFromJsonStr fills both fields from JSON with Gson.
 */
package com.alsanix.bridge;

import com.google.gson.Gson;

public class JSBridgeMessage {
    public String type;
    public String param;

    public JSBridgeMessage(String type,String param) {
        this.type = type;
        this.param = param;
    }

    public JSBridgeMessage(String type) {
        this.type = type;
        this.param = "";
    }

    public static JSBridgeMessage convertFromJsonStr(String data){
        Gson gson = new Gson();
        return gson.fromJson(data,JSBridgeMessage.class);
    }


}
