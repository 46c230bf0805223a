/*
 * Returns the same random id on every call for as long as the app's files dir keeps the file: the
 * first call writes a fresh UUID, and every call reads the file back.
 */
package com.gardavia.notify;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made once per install: a random UUID kept in a file of the app's files dir.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized so two threads in this process cannot both find no file and write different
	 * ids.
	 */
	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes);
		} catch (IOException e) {
			// Any read or write error becomes an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
