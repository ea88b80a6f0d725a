/*
 * Exposes a report JSON object through a getter and setter pair.
 */
package com.ixroto.kandy.api.utils;

import org.json.JSONObject;

public interface IKandyReport {

    JSONObject getReports();

    void setReports(JSONObject reports);
}
