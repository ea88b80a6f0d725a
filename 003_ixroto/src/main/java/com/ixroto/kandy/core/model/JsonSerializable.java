/*
 * Pairs loading an object's state from JSON with writing it back.
 */
package com.ixroto.kandy.core.model;

import org.json.JSONObject;

public interface JsonSerializable {
    void initFromJson(JSONObject jsonObj);
    JSONObject toJson();
}
