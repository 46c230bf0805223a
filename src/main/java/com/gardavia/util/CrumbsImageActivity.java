package com.gardavia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.android.cropimage.CropImage;
import com.gardavia.plugins.RoboSherlockFragmentActivity;

import java.io.File;

/**
 * A simple abstract class that facilitates image capturing, cropping and saving
 * The subclass activity has to implement :
 *   - onImageSaved(String imagePath, int choice) : that provides the path of cropped image.
 *   - onImageCrop(String imagePath) : called after onImageSaved with the same path.
 *   - onBackPressed : called when the image selection or cropping is cancelled.
 *   See {@link ImageUploadHandler} <br>
 */

abstract public class CrumbsImageActivity extends RoboSherlockFragmentActivity {
    /**
     * Request codes that let onActivityResult tell apart the three startActivityForResult calls in
     * this class.
     */
    private static final int PICK_FROM_CAMERA = 1;

	private static final int PICK_FROM_GALLERY = 2;

	private static final int AFTER_IMAGE_CROPPING = 3;

	private static final int BACK_PRESSED = 4;

	/**
	 * File URI the crop step writes to. It is set before the camera or crop activity starts and
	 * must still hold the same value when AFTER_IMAGE_CROPPING returns, because onImageSaved reads
	 * its path; it is kept in the instance state for an activity recreated meanwhile.
	 */
	private Uri croppedImageUri;

	/**
	 * The caller's id from chooseImage, handed back unchanged as the choice argument of
	 * onImageSaved.
	 */
	private int identifier;
	

	/**
	 * Shows a Gallery/Camera dialog. Either button starts a pick whose result goes on to cropping
	 * in onActivityResult.
	 */
	public void chooseImage(final int id) {	
 /*** after choosing the image from camera or gallery then it generates onActivityResult 
	 * which implements the image crop process
	 * 
	 */		
		identifier = id;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Spotted an awesome buy?").setCancelable(true)
				.setPositiveButton("Gallery",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(
										Intent.createChooser(
												intent,
												"Complete action using"),
										PICK_FROM_GALLERY);
							}

						})
				.setNegativeButton("Camera",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The camera writes straight to this new file. The crop step then
								// reads from and writes back to the same URI, so the cropped image
								// replaces the photo.
								croppedImageUri = getImageUri();
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								intent.putExtra("return-data", false);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										croppedImageUri);
								startActivityForResult(intent, PICK_FROM_CAMERA);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog without choosing ends the activity.
						finish();
					}
				});
		;
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
 /**
     * Choose the image from the gallery 
    */
		if (requestCode == PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {

			// For gallery picks, a fresh file is made here as the crop output. The crop source
			// stays the content URI returned by the picker.
			croppedImageUri = getImageUri();

			Uri selectedImageUri = data.getData();
			Intent intent = new Intent(this, CropImage.class);
			intent.setData(selectedImageUri);
			// Forces a square crop (1:1), capped at 1200 px on each side.
			intent.putExtra("aspectX", 1); 
			intent.putExtra("aspectY", 1);
			intent.putExtra("maxX", 1200);
			intent.putExtra("maxY", 1200);
			intent.putExtra("output", croppedImageUri);
			startActivityForResult(intent, AFTER_IMAGE_CROPPING);
		}

     /**
     * Choose the image from the camera 
     */
		if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, CropImage.class);
			intent.setData(croppedImageUri);
			intent.putExtra("aspectX", 1); 
			intent.putExtra("aspectY", 1);
			intent.putExtra("maxX", 1200);
			intent.putExtra("maxY", 1200);
			intent.putExtra("output", croppedImageUri);
			startActivityForResult(intent, AFTER_IMAGE_CROPPING);
		}

 /**
     * After the image selection and cropping 
     */
		
		if (requestCode == AFTER_IMAGE_CROPPING && resultCode == Activity.RESULT_OK) {	
			onImageSaved(croppedImageUri.getPath(), identifier);
			onImageCrop(croppedImageUri.getPath());	
		}
		
		// A cancel from gallery, camera or crop always ends in onBackPressed.
		if(resultCode==Activity.RESULT_CANCELED)
		{	
			onBackPressed();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("croppedImageUri", croppedImageUri);
		outState.putInt("identifier", identifier);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		croppedImageUri = savedInstanceState.getParcelable("croppedImageUri");
		identifier = savedInstanceState.getInt("identifier");
	}

	/**
	 * Builds a URI only, without creating the file. The name comes from
	 * System.currentTimeMillis(), so two calls in the same millisecond give the same path.
	 */
	public Uri getImageUri() {
		final File rootPath = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/3crumbs/");
		if (!rootPath.exists() || !rootPath.isDirectory()) {
			// Creates only the last folder level under external storage.
			rootPath.mkdir();
		}
		return Uri.fromFile(new File(rootPath, String.valueOf(System
				.currentTimeMillis())
				+ ".jpg"));
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back finishes the activity before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Provides the image full path to the subclass activity after successful cropping
	 * @param imagePath
	 * @param choice
	 */
	abstract public void onImageSaved(String imagePath, int choice);
	
	abstract public void onImageCrop(String imagePath);	
	
	@Override
	abstract public void onBackPressed(); 
}
