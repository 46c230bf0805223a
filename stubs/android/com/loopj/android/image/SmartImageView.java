// Stand-in for loopj's SmartImageView (not served): an ImageView that loads the picture at a URL on its own
// thread and shows it on the main thread; a bad URL or picture leaves the view as it was.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SmartImageView extends ImageView {
	// the URL asked for last: a slower, older load (e.g. for a recycled list row) is not shown
	private volatile String url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url) {
		this.url = url;
		if (url == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(SmartImageView.this.url)) {
								setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}, "SmartImageView").start();
	}

	private static Bitmap load(String url) {
		try {
			// Every call downloads the picture again in this stub, unlike loopj's SmartImageView,
			// which keeps fetched images in a memory and disk cache.
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
