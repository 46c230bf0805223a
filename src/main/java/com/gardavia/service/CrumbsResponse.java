/*
 * Callback base whose seven success and failure overloads do nothing, so subclasses override only
 * the outcomes they handle; CrumbsRequest forwards results here.
 */
package com.gardavia.service;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CrumbsResponse{


    public void onSuccess() {

    }

    public void onSuccess(JSONObject response) {

    }

    public void onSuccess(JSONArray response) {

    }

    public void onSuccess(String response) {

    }

    public void onFailure(int statusCode, String responseString) {

    }

    public void onFailure(int statusCode, JSONObject errorResponse) {

    }

    public void onFailure(int statusCode) {

    }
   }
