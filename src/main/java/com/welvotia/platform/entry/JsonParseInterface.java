/*
 * Contract for an entry that writes itself to and reads itself from an org.json object and reports
 * a short name.
 */
package com.welvotia.platform.entry;

import org.json.JSONObject;

public interface JsonParseInterface {
    JSONObject buildJson();

    void parseJson(JSONObject json);

    String getShortName();
}
