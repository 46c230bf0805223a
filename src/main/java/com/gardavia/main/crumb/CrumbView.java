/*
 * Shows one crumb in full: its images, text, place, date, creator, crumb-up count and a static
 * map, with comment, comment-post and crumb-up-user fragments below. onCreate takes the crumb from
 * the "Crumb" intent extra or, failing that, fetches it by the id saved under "crID" in the
 * "CRUMBS" preferences, and both paths end in getCrumbView. getCrumbView copies the crumb's id,
 * share link, owner id, text and coordinates into fields that the click handlers read later, so
 * those handlers depend on it having run. The crumb-up button's tag, "on" or "off", carries its
 * state between getCrumbView and onClick_crumbUp.
 */
package com.gardavia.main.crumb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.R;
import com.gardavia.main.comment.CommentPostFragActivity;
import com.gardavia.main.comment.CommentsFragActivity;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.plugins.RoboSherlockFragmentActivity;
import com.gardavia.plugins.UserValidator;
import com.gardavia.provider.Comment;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.service.CrumbsResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.crumb_view)
public class CrumbView extends RoboSherlockFragmentActivity implements CommentPostFragActivity.OnHeadlineSelectedListener {	
	
	Bundle crumbDetailBundle=new Bundle();
	String cShareUrl = null,cCreator,cCategory,cText,cPrettyDate,cCount;
	public String cID = null;
	Double cLat,cLong;
	String cImageHR,cImageLR,cLocation,cCreatorDP,cCreatorUID;
	public String crumbID=null;
	Boolean cStatus;
	public Handler mHandler = new Handler();
	boolean bundle= true;
	
	/**
	 * Screen width in pixels, set in onCreate before getCrumbView runs and used there as the
	 * height of both crumb images.
	 */
	int screenwidth; 
	Display display ;
	public Point size;
	
	@InjectView(R.id.Share)     Button shareButton;
	@InjectView(R.id.crumbUpBtn) Button crumbUpButton;
	@InjectView(R.id.crumbsUpCount) TextView crumbsUpCount;
	@InjectView(R.id.crumbCategory) TextView crumbCategory;
	@InjectView(R.id.crumbCreator)  TextView crumbCreator;
	@InjectView(R.id.crumbImageHR)  SmartImageView crumbImageHR;
	@InjectView(R.id.crumbImageLR) 	SmartImageView crumbImageLR;
	@InjectView(R.id.crumbText) 	TextView crumbInfo;
	@InjectView(R.id.location) 	TextView location;
	@InjectView(R.id.prettyDate) TextView prettyDate;
	@InjectView(R.id.shareImage) ImageView shareImage;
	@InjectView(R.id.userDisplayPicture) SmartImageView userDisplayPicture;
	@InjectView(R.id.fragmentPostContent) LinearLayout fragmentPostConetent;
	@InjectView(R.id.actionButtons)	LinearLayout actionButtons;

	
	private String shareUrl;
	
	private String label;
	/**
	 * Owner of the shown crumb, set by getCrumbView; onClick_crumbUp compares it with the
	 * logged-in user and onClickUserName passes it to the profile screen.
	 */
	private String requestUserID;
	/**
	 * Set by getCrumbView and read by the map handler; both stay null until the crumb is shown.
	 */
	Double	latitude,longitude;
	public Runnable mLaunchTask;
	
	public Crumb crumb;
	public Crumb crumbDetails;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		// Set when the caller passed a serialized crumb; null otherwise, which sends onCreate down
		// the network fetch below.
		crumbDetails= (Crumb) getIntent().getSerializableExtra("Crumb");
		
	 	SharedPreferences preferences 	= this.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		// Empty string when nothing was saved; only used if no serialized crumb arrived, and
		// getCrumbView later replaces it with the shown crumb's id.
		crumbID = preferences.getString("crID", "");	
		
		// Fragments are set up before the crumb is known, so they appear whichever path the crumb
		// data takes.
		fragmentAdd();
		fragmentCommentPost();
		fragmentCrumbUpsUser();
		CrumbsSession.pushActivity(this);
		//get the screen width, used as the height of the crumb images
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		// Display.getSize throws NoSuchMethodError on older platform levels, so the catch falls
		// back to the older width and height getters.
		try {
		    display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
	    size.x = display.getWidth();
	    size.y = display.getHeight();
		}
		// Must be set before getCrumbView below, which reads it for the image heights.
		screenwidth = size.x;
		/**
		 * Check whether crumb data is set as serialized object or not 
		 * */
		if(crumbDetails==null){
			try {
				Log.d("CrumbId in CrumbView", crumbID);
				// A Crumb built from the id acts as the loader; getCrumb fills its crumbs list.
				crumbDetails = new Crumb(crumbID,this);
				crumbDetails.id = crumbID;
				crumbDetails.getCrumb(
						new CrumbsResponse(){
							@Override
							public void onSuccess(){
								// Swaps the loader for the first loaded crumb, so this relies on
								// the response holding at least one item.
								crumbDetails = crumbDetails.crumbs.get(0);
								getCrumbView(crumbDetails);
							}
						}, crumbID);
			} catch (IOException e) {
				
			} catch (JSONException e) {
				
			}

		} else {
				getCrumbView(crumbDetails);
		}
		
	}
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
	/**
	 * Method : onClick_crumbUp
	 * Description : Crumbs to be crumbed up by user event 
	 * @param View v 
	 * */
	public void onClick_crumbUp(View v){
		
		String loggedUserID = CrumbsSession.getUserID();
		// getPermission stores its answer in the static UserValidator.permissionStatus, which is
		// read right after; the toast below treats true as the logged-in user owning the crumb.
		UserValidator.getPermission(requestUserID, loggedUserID);
		
		// The share image is shown on every tap, owner or not; onClick_hideShareImage hides it
		// again.
		shareImage.setVisibility(View.VISIBLE);
		if(UserValidator.permissionStatus){
			Toast.makeText(this, "Hey! This crumb belongs to you. ", Toast.LENGTH_SHORT).show(); 
		} else {
			// Tag "off" means the user has already crumbed up, as set by getCrumbView or the
			// branch below; if neither tag was set, a tap changes nothing but the share image.
			if(crumbUpButton.getTag()=="off"){
				// The same crumbsUp call as a crumb-up: the server toggles the caller's crumb-up.
				Toast.makeText(this, "UnCrumb.", Toast.LENGTH_SHORT).show();
				new Crumb(this).crumbsUp(crumbID, new CrumbsResponse(){});
				
				// The button returns to the not-crumbed-up look without waiting for the request.
				crumbUpButton.setTag("on");
				crumbUpButton.setSelected(false);
				crumbUpButton.setText("Crumb Up");
				crumbUpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_crumbsup_dark), null, null, null);
				
			} else if(crumbUpButton.getTag()=="on") {
				// The button flips before the request returns. onFailure puts the text, tag and
				// icon back so the next tap sends the request again.
				final Crumb crumb = new Crumb(this);
				crumb.crumbsUpStatus = true;
				crumbUpButton.setText("It's Superb");
				crumbUpButton.setTag("off");
				crumbUpButton.setSelected(true);
				crumbUpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_crumbsup_sunken), null, null, null);
				// crumbID is the id stored by getCrumbView; before the crumb is shown it still
				// holds the id read from preferences.
				crumb.crumbsUp(crumbID,
									  	new CrumbsResponse(){
									  		@Override
									  		public void onSuccess(){
									  			super.onSuccess();
									  		}
									  		@Override
									  		public void onFailure(int errorCode, String errorMessage){
									  			super.onFailure(errorCode,errorMessage);
									  			crumb.crumbsUpStatus = false;
									  			crumbUpButton.setTag("on");
									  			crumbUpButton.setSelected(false);
									  			crumbUpButton.setText("Crumb Up");
									  			crumbUpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_crumbsup_dark), null, null, null);
									  		}
								  });
			}	
		}	
	}
	/**
	 * Method : onClick_displayMap
	 * Description : View map event, Opens google map for the crumb
	 * @param View v 
	 * */
	public void onClick_displayMap(View v){
		String uri = null;
		int zoom =17;
		String label ="Crumb Location";
		// Locale.ENGLISH keeps '.' as the decimal mark; e.g. 12.5 and 77.25 give
		// geo:12.500000,77.250000?z=17&q=12.500000,77.250000 (Crumb Location). The local label
		// hides the field of the same name.
		uri = String.format(Locale.ENGLISH,"geo:%f,%f?z=%d&q=%f,%f (%s)",latitude, longitude,zoom, latitude, longitude, label);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse(uri));
		startActivity(i);
	}	
	/**
	 * Method : onClickUserName
	 * Description : View UserName event, Opens user profile
	 * @param View view 
	 * */
	public void onClickUserName(View view){
		Intent userIntent = new Intent(this, UserProfileFragmentActivity.class);
		// requestUserID stays null until getCrumbView has run.
		userIntent.putExtra("userID", requestUserID);
		this.startActivity(userIntent);
	}
	/**
	 * Method : onClick_share
	 * Description : OnClick listener delegate for the share url method 
	 * @param View view 
	 * */
	public void onClick_share(View v){
		shareUrl();
	}	
	/**
	 * Method : shareUrl
	 * Description : Share the crumb url through the share chooser
	 * */
	public void shareUrl(){
		try {
			// Any failure here, such as crumbDetails or its user being null, is caught below and
			// reported to BugSense instead of ending the screen.
			String shareBy = crumbDetails.user.username;
			Intent i=new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Found something interesting to buy @3Crumbs ");
			// label is the crumb text set by getCrumbView; e.g. text "Red bike", link L and user
			// u1 give "Red bike  L -via @u1".
			i.putExtra(android.content.Intent.EXTRA_TEXT, label+ "  "+crumbDetails.shareUrl+" -via @"+shareBy);
			startActivity(Intent.createChooser(i,"Share this with your friends"));
		} catch(Exception e){
			BugSenseHandler.sendExceptionMessage("CrumbView : share-url", "Get location", e);
		}
	}

	/**
	 * Fills every view from one crumb and stores the id, share link, owner, text and coordinates
	 * that the click handlers read later.
	 */
	public void getCrumbView(Crumb crumb){
		try {
			crumbID = crumb.id;
			shareUrl = crumb.shareUrl;
			requestUserID=crumb.userID;
			crumbImageLR.setImageUrl(crumb.crumbImageLR);
			// Height equals the screen width, e.g. 720 px on a 720-pixel-wide screen; the width
			// comes from the layout.
			crumbImageLR.getLayoutParams().height=screenwidth;
			crumbImageHR.setImageUrl(crumb.crumbImageHR);
			crumbImageHR.getLayoutParams().height=screenwidth;
			crumbInfo.setText(crumb.text);
			Log.d("hello", "hellotext" + crumb.text );
			label = crumb.text;
			location.setText(crumb.location);
			crumbCategory.setText(crumb.category);
			crumbCreator.setText(crumb.user.fullName);
			prettyDate.setText(crumb.prettyDate+" ago ");
			userDisplayPicture.setImageUrl(crumb.userImage);
			crumbsUpCount.setText(crumb.crumbsUpCount);
			latitude = crumb.latitude;
			longitude = crumb.longitude;
			Log.d("latitude", String.valueOf(latitude));
			Log.d("longitude", String.valueOf(longitude));
			SmartImageView mapView = (SmartImageView)findViewById(R.id.mapView);
			// Google Static Maps image centred on the crumb at zoom 17, 450x100, with a red marker
			// labelled C; %7C is the URL-encoded '|' the API uses between marker options.
			String url = "http://maps.google.com/maps/api/staticmap?center="+latitude+","+longitude+"&zoom=17&size=450x100&sensor=true&markers=color:red%7Clabel:C%7C"+latitude+","+longitude;
			mapView.setImageUrl(url);
			// The tag set here is what onClick_crumbUp reads: "off" when the user has already
			// crumbed up, "on" otherwise.
			if(crumb.crumbsUpStatus){
				crumbUpButton.setText("It's Superb");
				crumbUpButton.setTag("off");
				crumbUpButton.setSelected(true);
				crumbUpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_crumbsup_sunken), null, null, null);

				
			} else {
				crumbUpButton.setText("Crumb Up");
				crumbUpButton.setTag("on");
				crumbUpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_crumbsup_dark), null, null, null);

			}
	} 	catch(Exception e){
			// An exception stops filling at the failing step, so later views and fields keep their
			// earlier values.
			BugSenseHandler.sendExceptionMessage("CrumbView : crumb details ", "Get location", e);

	}
	}	
	public void onClick_hideShareImage(View v){
		shareImage.setVisibility(View.INVISIBLE);
	}
	/**
	 * Always puts a fresh CommentsFragActivity in the comment container: if one is already there,
	 * such as one the fragment manager restored, it is removed and replaced in the same
	 * transaction.
	 */
	public void fragmentAdd(){
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentCommentContent);
		if(fragment==null){
			
			  FragmentTransaction ft = fm.beginTransaction();
			  ft.add(R.id.fragmentCommentContent, new CommentsFragActivity());
			  ft.commit();
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			//Important :  to replace the fragment with the new instance other wise are not
			ft.remove(fragment);
			ft.add(R.id.fragmentCommentContent, new CommentsFragActivity());
			ft.commit();
		}
	}
	/**
	 * Same fresh-instance replacement as fragmentAdd, for the crumb-up users container.
	 */
	public void fragmentCrumbUpsUser(){
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentUserContent);
		if(fragment==null){
			
			  FragmentTransaction ft = fm.beginTransaction();
			  ft.add(R.id.fragmentUserContent, new CrumbUpsUserFrag());
			  ft.commit();
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			//Important :  to replace the fragment with the new instance other wise are not
			ft.remove(fragment);
			ft.add(R.id.fragmentUserContent, new CrumbUpsUserFrag());
			ft.commit();
		}
	}	
	/**
	 * Unlike the other two, keeps an existing comment-post fragment and only adds one when the
	 * container is empty.
	 */
	public void fragmentCommentPost(){
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentPostContent);
		if(fragment==null){
		
			  FragmentTransaction ft = fm.beginTransaction();
			  ft.add(R.id.fragmentPostContent, new CommentPostFragActivity());
			  ft.commit();
		}
	}
	//implementation of interface
	@Override
	public void onCommentPosted(Comment comment){
		// Called by the comment-post fragment: appends the new comment as one row in the comments
		// fragment's layout without reloading the list, then swaps the post form back for the
		// action buttons, undoing onClick_toggle.
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment = fm.findFragmentById(R.id.fragmentCommentContent);
		Context mContext  = getApplicationContext();
		LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.comments_list_item, null);
		// Needs the comments fragment to have a view; fragmentAdd in onCreate puts that fragment
		// in place.
		LinearLayout ll = (LinearLayout) mFragment.getView().findViewById(R.id.commentFragmentLayout);
		TextView newText = (TextView) v.findViewById(R.id.commentText);
		newText.setText(comment.text);

		TextView commentCreator = (TextView) v.findViewById(R.id.commentCreator);
		TextView commentPrettyDate = (TextView) v.findViewById(R.id.commentPrettyDate);
		SmartImageView userimagePic = (SmartImageView) v.findViewById(R.id.userDisplayPicture);
		
		commentCreator.setText(comment.user.fullName);
		commentPrettyDate.setText(comment.prettyDate);
		String imgfilepath = comment.user.displayPicture;
		userimagePic.setImageUrl(imgfilepath);
		
		ll.addView(v);
		actionButtons.setVisibility(View.VISIBLE);
		fragmentPostConetent.setVisibility(View.GONE);
	}	
	/**
	 * Shows the comment-post form in place of the action buttons; onCommentPosted switches them
	 * back.
	 */
	public void onClick_toggle(View v){
		actionButtons.setVisibility(View.GONE);
		fragmentPostConetent.setVisibility(View.VISIBLE);
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	/**
	 * Method : onClick_cumbsUpUser
	 * Description :  Opens the list of users who crumbed up the crumb
	 * @param view
	 * */
	public void onClick_cumbsUpUser(View view)
	{
			Intent crumbsUpUserIntent = new Intent(this, CrumbsUpUserActivity.class);
			// Key "crumbID" is what CrumbsUpUserActivity reads; the value is the id stored by
			// getCrumbView.
			crumbsUpUserIntent.putExtra("crumbID", crumbID);
			startActivity(crumbsUpUserIntent);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here pairs with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
}
