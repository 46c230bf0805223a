package com.gardavia.service;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Blocking request contract. CrumbsHttpRequestImpl implements it, and GET returns the body while
 * POST returns the status code.
 */
public interface ICrumbsHttpRequest {

	/**
	 * Send GET request to the server.
	 * 
	 * @param path
	 * @return Json response of the request
	 * @throws IOException
	 */
	
	public String sendGetRequest(String path)throws IOException;
		
	/**
	 * Send POST request to the server.
	 * 
	 * @param path
	 * @param nameValuePairs
	 * @return Http status code of the request
	 * @throws IOException
	 * @throws JSONException 
	 */
	
	public int SendPostRequest(String path, List<NameValuePair> nameValuePairs)throws IOException, JSONException;
	
	/**
	 * Send PUT request to the server.
	 * 
	 * @param path
	 * @throws IOException
	 */
	
	public Boolean SendPutRequest(String path)throws IOException;
	
	
}
