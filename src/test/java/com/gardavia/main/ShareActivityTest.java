/*
 * Covers ShareActivity receiving ACTION_SEND. A text holding a crumb's share link, or an attached
 * image, leads through CropImage to CreateCrumb with the caption. Text without a link, or a
 * cancelled crop, finishes the share screen with nothing opened. share() checks that the manifest
 * resolves the intent to ShareActivity before building it, and cropAndCreate() runs the crop and
 * hands its result back. seedCrumb() posts a crumb on the server first, so the shared text holds a
 * real share_url.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cropimage.CropImage;
import com.gardavia.StandIn;
import com.gardavia.main.crumb.CreateCrumb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends StandIn {

	@Test
	public void sharedPhotoLinkOpensCreateCrumbWithCaptionAndCroppedPicture() throws Exception {
		String link = seedCrumb("Grace Hopper", "grace", StandIn.picture(300, 200));
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Sunset at the pier " + link));
		CreateCrumb create = cropAndCreate(share);
		assertEquals("Sunset at the pier", ((TextView) share.findViewById(R.id.crumbInfo)).getText().toString());
		assertEquals("Sunset at the pier", ((EditText) create.findViewById(R.id.crumbText)).getText().toString());
	}

	@Test
	public void sharedImageOpensCreateCrumbWithItsTextAndCroppedPicture() throws Exception {
		// The picture is written into the app's cache dir so the file Uri points at readable image
		// data.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		Files.write(file.toPath(), StandIn.picture(120, 160));
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).putExtra(Intent.EXTRA_TEXT, "Saturday market"));
		CreateCrumb create = cropAndCreate(share);
		assertEquals("Saturday market", ((EditText) create.findViewById(R.id.crumbText)).getText().toString());
	}

	@Test
	public void sharedTextWithoutAPhotoLinkStartsNoCrop() throws Exception {
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Sunset at the pier"));
		// The share screen shows a dialog while it handles the text. Waiting for it to close
		// ensures handling is over before asserting that nothing started.
		StandIn.waitFor(() -> !share.dialog.isShowing());
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());
	}

	@Test
	public void aCancelledCropOpensNoCreateCrumb() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		Files.write(file.toPath(), StandIn.picture(120, 160));
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		Intent crop = shadowOf(share).getNextStartedActivity();
		// Handing back RESULT_CANCELED with no data must end the flow: no CreateCrumb opens and
		// the share screen finishes.
		shadowOf(share).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());
	}

	/** The host's part: picks the activity that takes the share by the manifest, and starts it. */
	static ShareActivity share(Intent send) {
		// Resolving through the package manager exercises the manifest's intent filter, which
		// buildActivity alone would bypass.
		assertEquals(ShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(send, 0).activityInfo.name);
		return Robolectric.buildActivity(ShareActivity.class, send).setup().get();
	}

	/** The host's part: runs the crop the share screen starts, hands its result back, opens CreateCrumb with the picture. */
	static CreateCrumb cropAndCreate(ShareActivity share) throws Exception {
		CropImage crop = StandIn.next(share, CropImage.class);
		// The crop must report RESULT_OK itself before its result is handed back, so a failing
		// crop stops the test here.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		StandIn.handBack(share, crop);
		CreateCrumb create = StandIn.next(share, CreateCrumb.class);
		// The share screen finishes once CreateCrumb opens, so back does not return to it.
		assertTrue(share.isFinishing());
		assertNotNull(((ImageView) create.findViewById(R.id.imageView)).getDrawable());
		return create;
	}

	/** Signs up, logs in and posts a crumb with the picture on the stand-in, as the app does; returns its share_url. */
	static String seedCrumb(String name, String username, byte[] jpeg) throws Exception {
		String id = StandIn.signUp(name, username, "secret1");
		// The crumb's own text is unrelated to the shared caption; only its share_url is used.
		return StandIn.postCrumb(id, StandIn.token(username, "secret1"), jpeg, "text", "At the pier").getString("share_url");
	}
}
