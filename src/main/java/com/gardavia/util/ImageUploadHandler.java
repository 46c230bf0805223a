/*
 * Runs the image flow chosen by the int extra "ImageUploadRequest". Value 1 calls the inherited
 * chooseImage, whose pick-and-crop steps hand the cropped file path back through onImageSaved.
 * onImageSaved either opens CreateCrumb with that path (id 1) or uploads it as the user's display
 * picture (id 2). For request 2, onCreate only logs and starts no picker. Cancelled results reach
 * onBackPressed through the superclass, which closes this activity.
 */
package com.gardavia.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.main.R;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.provider.User;
import com.gardavia.service.CrumbsResponse;
import com.gardavia.util.UserListAdapter.UserProfileHeaderFragment;

import java.io.IOException;

import org.json.JSONException;

public class ImageUploadHandler extends CrumbsImageActivity {

	private int USER_DISPLAY_PIC = 2;
	private int SELECT_CRUMB_IMAGE = 1;
	/**
	 * The initial 3 matches neither 1 nor 2. getInt returns 0 when the key is missing, so extras
	 * without it also start no picker.
	 */
	private int REQUEST_METHOD = 3;// any value

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_upload_handler);
		Bundle extras = getIntent().getExtras();
		// Without extras, only a toast is shown and the activity stays open on its empty layout.
		if (extras != null) {
			REQUEST_METHOD = extras.getInt("ImageUploadRequest");
			if (REQUEST_METHOD == SELECT_CRUMB_IMAGE) {
				chooseImage(SELECT_CRUMB_IMAGE);
				Log.e("selected option", "crumb");
			} else if (REQUEST_METHOD == USER_DISPLAY_PIC) {
				Log.e("selected option", "user profile pic");
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Oops ! something went wrong ", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onImageCrop(String imagePath){

	}

	@Override
	public void onImageSaved(String imagePath, int id) {

		// id is the value given to chooseImage. The superclass keeps it in instance state across
		// recreation.
		if (id == USER_DISPLAY_PIC) {		

			// This decodes at full size with no sampling, so the whole cropped image is held in
			// memory for the upload.
			Bitmap photo = BitmapFactory.decodeFile(imagePath);
			Log.e("default image path ", imagePath);

			try {
				String userID = CrumbsSession.getUserID();
				User user = new User(userID, ImageUploadHandler.this);
				// Both the User constructor and saveImage can throw the exceptions caught below.
				// On success a toast appears and the header fragment is replaced and pushed on the
				// back stack, so Back pops it.
				user.saveImage(new CrumbsResponse() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						Toast.makeText(ImageUploadHandler.this,
								"Display picture uploaded", Toast.LENGTH_SHORT)
								.show();
						UserProfileHeaderFragment upf = new UserProfileHeaderFragment();
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragmentHeaderContent, upf);
						ft.addToBackStack(null);
						ft.commit();
					}
				}, photo);
			} catch (IOException e1) {
				// Failures are only reported to BugSense, and the user sees no message.
				BugSenseHandler.sendException(e1);
			} catch (JSONException e1) {
				BugSenseHandler.sendException(e1);
			}
		} else if (id == SELECT_CRUMB_IMAGE) {
			Intent crumbCompose = new Intent(ImageUploadHandler.this,
					CreateCrumb.class);
			// The path is nested in a Bundle under "bundle", not set as a top-level extra.
			Bundle bundle = new Bundle();
			bundle.putString("filepath", imagePath);
			crumbCompose.putExtra("bundle", bundle);
			crumbCompose.putExtra("fromWhere", "create");
			crumbCompose.putExtra("action", CreateCrumb.CREATE_CRUMB);
			// No finish() follows, so this activity remains beneath CreateCrumb.
			startActivity(crumbCompose);
		} else {
			Toast.makeText(this, "Oops ! Something went wrong.",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
