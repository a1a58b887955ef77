/*
 * Each call opens the file in append mode, writes the record and a newline as UTF-8, and closes it
 * again. Records therefore pile up across calls and runs, and an I/O failure goes to the caller.
 */
package com.example.idphotoprint;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps the statistics records that could not be sent, one a line, in the app's private files. */
public class StaticsLog {
	static final String FILE_NAME = "statics.log";
	private final Context context;

	public StaticsLog(Context context) {
		this.context = context;
	}

	public void log(String record) throws IOException {
		FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND);
		try {
			out.write((record + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
