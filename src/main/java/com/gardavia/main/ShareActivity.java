/*
 * Takes content shared into the app and turns it into a cropped image handed to CreateCrumb.
 * Shared text goes to InstaGramAsyncTask, which runs InstagramApi.extractData in the background,
 * shows the caption and image link it found, then chains DownloadImageTask to save that image
 * locally. A shared image skips those steps. Either path launches CropImage with a fresh output
 * URI in croppedImageUri; onActivityResult reads that field back and onImageCrop forwards the
 * caption, image URL and cropped path. The two tasks share the caption, imageUrl and dialog fields
 * with the activity, and the activity finishes when the crop is cancelled or the download fails.
 */
package com.gardavia.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.cropimage.CropImage;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.util.CrumbsImageActivity;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.crumb_preview)
public class ShareActivity extends CrumbsImageActivity {

	@InjectView(R.id.createCrumb)
	Button createCrumb;

	@InjectView(R.id.editCrumb)
	Button editCrumb;

	@InjectView(R.id.crumbInfo)
	TextView crumbText;
	@InjectView(R.id.imageView)
	SmartImageView crumbImage;

	@InjectView(R.id.locationText)
	TextView locText;
	
	/**
	 * Output target for the cropper. It is assigned just before each crop launch and read again in
	 * onActivityResult, so it must point at the file of the latest launch.
	 */
	Uri croppedImageUri;
	/**
	 * Set only from the extracted image link and sent to CreateCrumb as "image"; it stays null
	 * when an image is shared directly.
	 */
	private String imageUrl;
	private String caption;
	/**
	 * Request code that onActivityResult matches to tell a returning crop apart from other
	 * results.
	 */
	private static final int AFTER_IMAGE_CROPPING = 3;
	/**
	 * Shown by InstaGramAsyncTask before extraction and cancelled by DownloadImageTask once the
	 * cropper is about to start or the download has failed.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Both buttons are hidden because this screen only previews the shared content while it is
		// prepared.
		editCrumb.setVisibility(View.GONE);
		createCrumb.setVisibility(View.GONE);
		dialog = new ProgressDialog(this);
		
		// Dispatch on action and MIME type. For example, "text/plain" goes to handleSendText and
		// "image/png" to handleSendImage; any other action, or a null type, starts nothing.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images
													// being sent
			}
		}
	}

	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// With no EXTRA_TEXT nothing is started and the preview stays empty.
		if (sharedText != null) {
			Log.d("sharedText", sharedText);
			new InstaGramAsyncTask(sharedText).execute();
		}
	}

	void handleSendImage(Intent intent) {
		// The shared URI is passed to the cropper as it is, so nothing is downloaded on this path.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		caption = intent.getStringExtra(Intent.EXTRA_TEXT);
		 // A new timestamped output file is chosen for every crop.
		 croppedImageUri = getImageUri();

		Intent cropIntent = new Intent(this, CropImage.class);
		cropIntent.setData(imageUri);
		// Crop settings: a square aspect ratio, with output at most 1200 by 1200 pixels.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("maxX", 1200);
		cropIntent.putExtra("maxY", 1200);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);
		dialog.cancel();

		startActivityForResult(cropIntent, AFTER_IMAGE_CROPPING);
	}

	void handleSendMultipleImages(Intent intent) {
		intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Always writes to the same instagram.jpg under external storage, replacing the previous
	 * download. Returns null when the URL is malformed or an IOException occurs.
	 */
	public static String getBitmapFromUrl(String imageUrl) {

		File file;
		FileOutputStream fos;

		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/com.gardavia.main/images/");

		// The result of mkdirs is ignored. If the folder is still missing, the FileOutputStream
		// below throws IOException and the method returns null.
		dir.mkdirs();

		file = new File(dir, "instagram.jpg");

		try {

			// A null imageUrl makes the URL constructor throw MalformedURLException, so the method
			// returns null.
			URL url = new URL(imageUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			fos = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream, which stops the loop. A 2500-byte body is written
			// as chunks of 1024, 1024 and 452 bytes.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, bufferLength);
			}
			fos.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return file.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished crop goes on; a cancelled one leaves no cropped file, and the share ends.
		if (requestCode == AFTER_IMAGE_CROPPING && resultCode == RESULT_OK) {

			// croppedImageUri comes from Uri.fromFile, so getPath yields the filesystem path of
			// the crop output.
			String imageFilePath = croppedImageUri.getPath();
			onImageCrop(imageFilePath);
		} else if (requestCode == AFTER_IMAGE_CROPPING) {
			finish();
		}
	}

	@Override
	public void onImageSaved(String imagePath, int id) {}

	@Override
	public Uri getImageUri() {
		// Builds <external storage>/3crumbs/<current millis>.jpg; a clock reading of 123456 gives
		// 123456.jpg. Only the URI is built here; no file is created.
		File imageStorageDir = new File(
				(Environment.getExternalStorageDirectory()).getPath()
						+ "/3crumbs/");

		// mkdir creates only the last folder level, under the external storage root.
		if (!imageStorageDir.exists() || !imageStorageDir.isDirectory())
			imageStorageDir.mkdir();

		return Uri.fromFile(new File(imageStorageDir, ""
				+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
	}

	/**
	 * caption is the shared text, or the photo page's caption from InstaGramAsyncTask. finish()
	 * keeps back from returning to this screen.
	 */
	@Override
	public void onImageCrop(String imagePath) {
		Intent intent = new Intent(ShareActivity.this, CreateCrumb.class);
		intent.putExtra("caption", caption);
		intent.putExtra("action", CreateCrumb.CREATE_CRUMB);
		intent.putExtra("imageFilePath", imagePath);
		// Null when the share was an image rather than text.
		intent.putExtra("image", imageUrl);
		intent.putExtra("fromWhere", "instagram");
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// don't allow to go back
	}
	
	/**
	 * Downloads the extracted image, then opens the cropper on the main thread. The saved path
	 * travels through the filepath field, while doInBackground returns null.
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, String> {

		private String _imageUrl;
		private String filepath;

		DownloadImageTask(String imageUrl) {
			_imageUrl = imageUrl;
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the main thread; filepath is null on any download failure, including a null
			// URL.
			filepath = getBitmapFromUrl(_imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("imageurl", "imageurl" + _imageUrl);
			// A failed download leaves nothing to crop, and the share ends.
			if (filepath == null) {
				dialog.cancel();
				finish();
				return;
			}
			  // Fresh output URI for this crop, read back in onActivityResult.
			  croppedImageUri = getImageUri();
			Uri selectedImageUri = Uri.parse("file://" + filepath);
			Log.d("filepath", "filepath" + filepath);

			Intent cropIntent = new Intent(ShareActivity.this, CropImage.class);
			cropIntent.setData(selectedImageUri);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("maxX", 1200);
			cropIntent.putExtra("maxY", 1200);
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,croppedImageUri);
			dialog.cancel();

			startActivityForResult(cropIntent, AFTER_IMAGE_CROPPING);

		}

	}
	
/**
 * Shows a blocking progress dialog, runs InstagramApi.extractData on the shared text in the
 * background, fills the preview with the result, then starts DownloadImageTask.
 */
private class InstaGramAsyncTask extends AsyncTask<Void, Void, String> {
		
		private String _sharedText;
		/**
		 * This default instance is replaced in the constructor by one built from the shared text.
		 */
		InstagramApi instagramApi = new InstagramApi();

		InstaGramAsyncTask(String sharedText) {

			_sharedText = sharedText;
			instagramApi = new InstagramApi(_sharedText);

		}

		@Override
		protected void onPreExecute() {
			
			dialog.setMessage("Initializing image download in background...");
			// Not cancelable, so the dialog stays up until DownloadImageTask cancels it.
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Fills captionText and imageLink on the InstagramApi object; AsyncTask makes those
			// writes visible in onPostExecute.
			instagramApi.extractData();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			crumbText.setText(instagramApi.captionText);
			crumbImage.setImageUrl(instagramApi.imageLink);
			// The extracted caption replaces any caption set earlier and is what CreateCrumb
			// receives.
			caption = instagramApi.captionText;
			imageUrl = instagramApi.imageLink;
			
			if(imageUrl != null){
				Log.d("url", imageUrl);
			}
			
			// The download starts even when imageLink is null; DownloadImageTask then sees a null
			// path and finishes the activity.
			new DownloadImageTask(imageUrl).execute();

		}
	}
	

}
