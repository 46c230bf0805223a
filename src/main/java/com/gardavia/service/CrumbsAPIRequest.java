/*
 * Wraps AsyncHttpClient so screens can issue GET, form POST, multipart POST and PUT calls against
 * BASE_URL and get the outcome back through a CrumbsRequest. Every request method creates a new
 * client and an anonymous response handler, and builds its URL with getAbsolueteUrl, which appends
 * OAuth parameters. Parsed JSON or string bodies go to crumbsRequest.onSuccess. An HTTP error
 * status goes to crumbsRequest.onFailure(code, content). A connection failure or status 0 instead
 * shows a "Network Error" dialog whose Retry button sends the request again. Only the
 * three-argument get shows a loading dialog.
 */
package com.gardavia.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.provider.OAuth;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ExtendedJsonResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrumbsAPIRequest {

	/**
	 * Relative paths are appended directly to this value, so it must end with "/"; the
	 * "crumbs.api.url" system property overrides the built-in default.
	 */
	public String BASE_URL = System.getProperty("crumbs.api.url", "https://api.sample-host.example/");
	/**
	 * Must be non-null: it is used to build OAuth parameters, own every dialog and answer
	 * isFinishing before UI work.
	 */
	public Activity _activity;
	
	public CrumbsAPIRequest(Activity activity_){
		_activity = activity_;
	}

	/**
	 * Joins BASE_URL, the relative path and the OAuth parameters, choosing the separator by
	 * whether the path already has a query: "items?page=2" becomes BASE_URL + "items?page=2&" +
	 * params, while "items" becomes BASE_URL + "items?" + params.
	 */
	public String getAbsolueteUrl(String relativeUrl)
	{
		String url_="";
		OAuth oAuth = new OAuth(_activity);

		try {
			if(relativeUrl.contains("?"))
			url_ = BASE_URL + relativeUrl+'&'+oAuth.getOAuthParameters();
			else
				url_ = BASE_URL + relativeUrl+'?'+oAuth.getOAuthParameters();
		} catch (IOException e) {
			// If getOAuthParameters throws, only the trace is printed, and the caller gets back
			// the unchanged initial url_.
			e.printStackTrace();
		}
		return url_;
	}
	/*For get request without parameters*/
	public void get(final String relativeUrl, CrumbsRequest crumbsRequest)
	{
		get(relativeUrl,null,crumbsRequest);
	}
	/*For get request showing a loading dialog*/
	public void get(final String relativeUrl, final RequestParams params, final CrumbsRequest crumbsRequest){
		// Created up front so that onStart can show it and onFinish can dismiss it; the handler
		// methods reach it through the final local.
		final ProgressDialog dialogLoading = new ProgressDialog(_activity);

		AsyncHttpClient client = new AsyncHttpClient();
		JsonHttpResponseHandler jsonHanlder = new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				try{
					// Skips showing the dialog when the activity is closing; any window exception
					// from show is ignored so that the request still proceeds.
					if(!_activity.isFinishing()){
						dialogLoading.setMessage(" Gathering Information ");
						dialogLoading.show();
					}
				}catch (Exception ex){}
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Unless the CrumbsRequest subclass overrides this overload, it reaches
				// crumbsResponse.onSuccess() with no argument, so the parsed body is not passed
				// on.
				crumbsRequest.onSuccess(jsonObject);
			}
			
			@Override
			public void onSuccess(JSONArray jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}

			@Override
			public void onFailure(Throwable error, final String content) {

				if(!_activity.isFinishing()){
					try{
						// A Throwable that is not an HttpResponseException, such as a failed
						// connection, and status 0 are treated as having no network connection.
						if(!(error instanceof HttpResponseException) || ((HttpResponseException) error).getStatusCode() == 0) //No network connection
						{
							try {
								 // Retry calls get again with the captured path, params and
								 // callback, which builds a new client, handler and loading
								 // dialog; each tap sends one more request, with no limit.
								 new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											get(relativeUrl, params, crumbsRequest);
										}
									}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
							} catch (Exception e) {
								// Failures while building or showing the dialog are reported to
								// BugSense rather than thrown into the HTTP callback.
								BugSenseHandler.sendExceptionMessage("Connection ", "Network Error", e);
							}

						}else{

							// The cast cannot fail here, because the condition above has already
							// sent every non-HttpResponseException down the dialog branch.
							int respnse_code = ((HttpResponseException) error).getStatusCode();
							crumbsRequest.onFailure(respnse_code, content);

						}
					}catch (Exception ex){
						BugSenseHandler.sendExceptionMessage("Connection ", "Http Error", ex);
					}
				}
			}

			@Override
			public void onFinish() {

				try{
					// The dialog is dismissed only while the activity is alive; a window error
					// from dismiss is reported instead of thrown.
					if(!_activity.isFinishing() && dialogLoading != null )
						dialogLoading.dismiss();
				}catch (Exception ex){

					BugSenseHandler.sendExceptionMessage("Window error caught by Bug sense ", "Http Error", ex);

				}
			}	

		};
		// The two-argument get passes null params through to here.
		client.get(getAbsolueteUrl(relativeUrl), params, jsonHanlder);
	}
	
	/*For get request without a loading dialog*/
	public void getWithoutDialog(final String relativeUrl, final RequestParams params, final CrumbsRequest crumbsRequest){
		
	
		AsyncHttpClient client = new AsyncHttpClient();
		// Same routing as get, but onStart and onFinish do nothing, so no loading dialog appears.
		JsonHttpResponseHandler jsonHanlder = new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}
			@Override
			public void onSuccess(JSONArray jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}

			@Override
			public void onFailure(Throwable error, final String content) {

				if(!_activity.isFinishing()){
					int respnse_code = 0;

					// A ClassCastException from a non-HTTP error leaves the code at 0, so failed
					// connections and status 0 both take the dialog branch.
					try{
						respnse_code = ((HttpResponseException) error).getStatusCode();
					}catch (Exception ex){}

					if(respnse_code == 0) //No network connection
					{
						try {
							 new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										get(relativeUrl, params, crumbsRequest);
									}
								}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						} catch (Exception e) {
							BugSenseHandler.sendExceptionMessage("Connection ", "Network", e);
						}

					}else{

						// Reaching this branch means the earlier cast succeeded, so casting again
						// yields the same nonzero code.
						respnse_code = ((HttpResponseException) error).getStatusCode();
						crumbsRequest.onFailure(respnse_code, content);

					}
				}
			}

			@Override
			public void onFinish() {
			}	

		};
		client.get(getAbsolueteUrl(relativeUrl), params, jsonHanlder);
	}
	
	
	/*For plain post request with parameters*/

	public void post(final String relativeUrl, RequestParams params, final CrumbsRequest crumbsRequest){

		AsyncHttpClient client = new AsyncHttpClient();
		// Besides the JSON overloads, this handler also forwards plain string bodies through
		// onSuccess(String).
		ExtendedJsonResponseHandler jsonHandler = new ExtendedJsonResponseHandler(){

			
			@Override
			public void onStart() {
				
			}

			public void onSuccess() {
				crumbsRequest.onSuccess();
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject ) {
				crumbsRequest.onSuccess(jsonObject);
			}
			
			@Override
			public void onSuccess(JSONArray jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}
			@Override
			public void onSuccess(String content){
				crumbsRequest.onSuccess(content);  
			    
			}
			
			@Override
			public void onFailure(Throwable error, final String content) {
				if(!_activity.isFinishing()){
					int respnse_code = 0;
					try{
						respnse_code = ((HttpResponseException) error).getStatusCode();
					}catch (Exception ex){}

					if(respnse_code == 0) //No network connection
					{
						try {
							// Retry sends the same RequestParams object again to the same path.
							new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									post(relativeUrl, params, crumbsRequest);
								}
							}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} catch (Exception e) {

						}

					}else{

						respnse_code = ((HttpResponseException) error).getStatusCode();
						crumbsRequest.onFailure(respnse_code, content);

					}
				}
				
			}

			@Override
			public void onFinish() {

			}	

		};
		client.post(getAbsolueteUrl(relativeUrl), params,jsonHandler);
	}
	
	
	/*For plain post request with parameters*/
	public void StringPost(final String relativeUrl, RequestParams params, final CrumbsRequest crumbsRequest){

		AsyncHttpClient client = new AsyncHttpClient();
		// Uses the same handlers and failure routing as the form post above.
		ExtendedJsonResponseHandler jsonHandler = new ExtendedJsonResponseHandler(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String content){
				crumbsRequest.onSuccess(content);  
			}
			@Override
			public void onSuccess(JSONObject jsonObject ) {
				crumbsRequest.onSuccess(jsonObject);
			}
			@Override
			public void onSuccess(JSONArray jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}


			@Override
			public void onFailure(Throwable error, final String content) {
				
				if(!_activity.isFinishing()){
					int respnse_code = 0;
					try{
						respnse_code = ((HttpResponseException) error).getStatusCode();
					}catch (Exception ex){}

					if(respnse_code == 0) //No network connection
					{
						try {
							new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									post(relativeUrl, params, crumbsRequest);
								}
							}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} catch (Exception e) {

						}

					}else{

						respnse_code = ((HttpResponseException) error).getStatusCode();
						crumbsRequest.onFailure(respnse_code, content);

					}
				}
				
			}

			@Override
			public void onFinish() {

			}	

		};
		client.post(getAbsolueteUrl(relativeUrl), params,jsonHandler);
	}
	
	/*For plain post request for file upload*/
	public void post(final String relativeUrl, final MultipartEntity entity, final String contentType, final CrumbsRequest crumbsRequest){

		AsyncHttpClient client = new AsyncHttpClient();
		// Used for multipart uploads: the body is the given entity and content type, not form
		// params.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				
			}

			public void onSuccess() {
				crumbsRequest.onSuccess();
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject ) {
				crumbsRequest.onSuccess(jsonObject);
			}
			@Override
			public void onSuccess(JSONArray jsonObject) {
				crumbsRequest.onSuccess(jsonObject);
			}

			@Override
			public void onFailure(Throwable error, final String content) {
				if(!_activity.isFinishing()){
					int respnse_code = 0;
					try{
						respnse_code = ((HttpResponseException) error).getStatusCode();
					}catch (Exception ex){}

					if(respnse_code == 0) //No network connection
					{
						// Retry sends the same upload again; Close only dismisses the dialog.
						new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								post(relativeUrl, entity, contentType, crumbsRequest);
							}
						}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}else{

						respnse_code = ((HttpResponseException) error).getStatusCode();
						crumbsRequest.onFailure(respnse_code, content);

					}
				}
				
		
			}

			@Override
			public void onFinish() {

			}	

		};
		// The activity is passed as the request's Context along with the entity and its content
		// type.
		client.post(_activity,getAbsolueteUrl(relativeUrl), entity, contentType,jsonHandler);
	}
	
	
	/*For put request uploading a file*/
		public void putFile(final String relativeUrl, final CrumbsRequest crumbsRequest,
				final ByteArrayEntity byteArrayEntity, final String contentType){

			AsyncHttpClient client = new AsyncHttpClient();
			// AsyncHttpClient takes this timeout in milliseconds, so 36000 gives 36 seconds for
			// the upload.
			client.setTimeout(36000);
			JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler(){

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(JSONObject json) {
					crumbsRequest.onSuccess(json);
				}

				@Override
				public void onFailure(Throwable error, final String content) {

					// Unlike the other handlers, this one checks isFinishing only before
					// building the dialog.
					int respnse_code = 0;

					try{
						respnse_code = ((HttpResponseException) error).getStatusCode();
					}catch (Exception ex){}

					if(respnse_code == 0) //No network connection
					{
						// This if covers the whole builder chain, so a closing activity gets no
						// dialog at all.
						if(!_activity.isFinishing())
						 new AlertDialog.Builder(_activity).setMessage("Network Error").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								putFile(relativeUrl, crumbsRequest, byteArrayEntity, contentType);
							}
						}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Close dismisses the dialog only while the activity is still
								// alive.
								if(!_activity.isFinishing())
									dialog.dismiss();
							}
						}).show();
					}else{

						// Unlike the dialog branch, this call to onFailure is made even when the
						// activity is finishing.
						respnse_code = ((HttpResponseException) error).getStatusCode();
						crumbsRequest.onFailure(respnse_code, content);

					}
				}

				@Override
				public void onFinish() {

				}	

			};
			// Sends the byte entity as the PUT body with the given content type.
			client.put(_activity,getAbsolueteUrl(relativeUrl), byteArrayEntity, contentType,jsonHandler);
		}

}
