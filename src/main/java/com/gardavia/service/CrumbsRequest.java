package com.gardavia.service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default callbacks: every success overload collapses to crumbsResponse.onSuccess() with no
 * payload, so a subclass must override an overload to read the response body. Failures are
 * forwarded with their arguments.
 */
public abstract class CrumbsRequest{

	public CrumbsResponse crumbsResponse; 

	/**
	 * Every default method calls into crumbsResponse, so a null here fails as soon as one of them
	 * runs.
	 */
	public CrumbsRequest(CrumbsResponse _crumbsResponse)
	{	
		crumbsResponse = _crumbsResponse;
	}

    public void onSuccess() {
    	crumbsResponse.onSuccess();
    }
    
    /**
     * Fired when a request returns successfully, override to handle in your own code
     * @param response the parsed json object found in the server response (if any)
     */
    public void onSuccess(JSONObject response) {
    	crumbsResponse.onSuccess();
    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     * @param response the parsed json array found in the server response (if any)
     */
    public void onSuccess(JSONArray response) {
    	crumbsResponse.onSuccess();
    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     * @param response the resulting string found in the server response (if any)
     */
    public void onSuccess(String response) {
    	crumbsResponse.onSuccess();
    }

    /**
     * Fired when a request fails and the response has been parsed to a string
     * @param statusCode the status code of the response
     * @param responseString the resulting string found in the server response (if any)
     */
    public void onFailure(int statusCode, String responseString) {
    	crumbsResponse.onFailure(statusCode, responseString);
    }

    /**
     * Fired when a request fails and the response has been parsed to JSON
     * @param statusCode the status code of the response
     * @param errorResponse the resulting json object found in the server response (if any)
     */
    public void onFailure(int statusCode, JSONObject errorResponse) {
    	crumbsResponse.onFailure(statusCode, errorResponse);
    }

    /**
     * Fired when a request fails
     * @param statusCode the status code of the response
     */
    public void onFailure(int statusCode) {
    	crumbsResponse.onFailure(statusCode);
    }
   }
