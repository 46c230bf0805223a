// Stand-in for the CropImage activity (not served): crops the image at the intent's data Uri to the
// "aspectX":"aspectY" ratio around its centre, scales it down to fit "maxX" x "maxY", writes it as a JPEG
// to the "output" Uri and finishes with RESULT_OK (RESULT_CANCELED on failure). It shows nothing.
package com.android.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		Uri source = getIntent().getData();
		Bundle extras = getIntent().getExtras();
		Uri output = extras == null ? null : (Uri) extras.getParcelable("output");
		// Without an output Uri this stub always fails, unlike CropImage, which can hand back the
		// bitmap as the "data" extra when "return-data" is set.
		if (source == null || output == null) {
			return false;
		}
		try {
			Bitmap bitmap;
			InputStream in = getContentResolver().openInputStream(source);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return false;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int aspectX = extras.getInt("aspectX");
			int aspectY = extras.getInt("aspectY");
			if (aspectX > 0 && aspectY > 0) {
				// the largest aspectX:aspectY rectangle that fits, centred
				int cw = Math.max(1, Math.min(w, (int) ((long) h * aspectX / aspectY)));
				int ch = Math.max(1, Math.min(h, (int) ((long) cw * aspectY / aspectX)));
				bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
				w = cw;
				h = ch;
			}
			float scale = 1f;
			if (extras.getInt("maxX") > 0) {
				scale = Math.min(scale, (float) extras.getInt("maxX") / w);
			}
			if (extras.getInt("maxY") > 0) {
				scale = Math.min(scale, (float) extras.getInt("maxY") / h);
			}
			if (scale < 1f) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
						Math.max(1, Math.round(h * scale)), true);
			}
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("CropImage", "cannot crop " + source, e);
			return false;
		}
	}
}
