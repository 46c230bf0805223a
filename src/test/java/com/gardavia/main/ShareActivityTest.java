package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cropimage.CropImage;
import com.gardavia.StandIn;
import com.gardavia.main.crumb.CreateCrumb;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends StandIn {

	@Test
	public void sharedPhotoLinkOpensCreateCrumbWithCaptionAndCroppedPicture() throws Exception {
		String link = seedCrumb("Grace Hopper", "grace", picture(300, 200));
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Sunset at the pier " + link));
		CreateCrumb create = cropAndCreate(share);
		assertEquals("Sunset at the pier", ((TextView) share.findViewById(R.id.crumbInfo)).getText().toString());
		assertEquals("Sunset at the pier", ((EditText) create.findViewById(R.id.crumbText)).getText().toString());
		assertSquarePicture(create, 200);
	}

	@Test
	public void sharedImageOpensCreateCrumbWithCroppedPicture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		Files.write(file.toPath(), picture(120, 160));
		ShareActivity share = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		CreateCrumb create = cropAndCreate(share);
		assertEquals("", ((EditText) create.findViewById(R.id.crumbText)).getText().toString());
		assertSquarePicture(create, 120);
	}

	/** The host's part: picks the activity that takes the share by the manifest, and starts it. */
	static ShareActivity share(Intent send) {
		assertEquals(ShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(send, 0).activityInfo.name);
		return Robolectric.buildActivity(ShareActivity.class, send).setup().get();
	}

	/** The host's part: runs the crop the share screen starts, hands its result back, opens CreateCrumb. */
	static CreateCrumb cropAndCreate(ShareActivity share) throws Exception {
		CropImage crop = StandIn.next(share, CropImage.class);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(share).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		CreateCrumb create = StandIn.next(share, CreateCrumb.class);
		assertTrue(share.isFinishing());
		return create;
	}

	static void assertSquarePicture(CreateCrumb create, int side) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertEquals(side, shown.getWidth());
		assertEquals(side, shown.getHeight());
	}

	static byte[] picture(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, w / 2, h / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Signs up, logs in and posts a crumb with the picture on the stand-in, as the app does; returns its share_url. */
	static String seedCrumb(String name, String username, byte[] jpeg) throws Exception {
		String id = StandIn.signUp(name, username, "secret1");
		String api = StandIn.server.baseUrl() + "api/";
		String token = post(api + "oauth/access_token/", "application/x-www-form-urlencoded",
				("x_auth_username=" + username + "&x_auth_password=secret1").getBytes()).split("[=&]")[1];
		String b = "----crumb";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nAt the pier\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"c.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes());
		body.write(jpeg);
		body.write(("\r\n--" + b + "--\r\n").getBytes());
		String crumb = post(api + "users/" + id + "/crumbs/?oauth_token=" + token + "&userid=" + id,
				"multipart/form-data; boundary=" + b, body.toByteArray());
		return new JSONObject(crumb).getString("share_url");
	}

	static String post(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
