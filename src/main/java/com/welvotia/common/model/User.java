package com.welvotia.common.model;

import com.google.gson.Gson;

/** The signed-in user handed to the game; toString gives its JSON. */
public class User {
    private final String uid;
    private final String userName;
    private final String token;

    public User(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
