/*
 * Asks the system for an image as soon as it is created and decodes the returned content into a
 * Bitmap. It hands the bitmap to the later screens through Data and opens EditPhoteActivity.
 * Whatever the result, the activity then finishes, so it never stays on the back stack.
 */
package com.example.idphotoprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** The start: asks the system for a photo and opens the edit screen with it. */
public class MainActivity extends Activity {
	/**
	 * Request code that links the picker's answer in onActivityResult to this request.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel, another request code or a result without a URI skips straight to finish.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap photo = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream returns null for content it cannot decode; then no edit screen
				// opens.
				if (photo != null) {
					Data.setjpgBitmap(photo);
					startActivity(new Intent(this, EditPhoteActivity.class));
				}
			} catch (IOException e) {
				Log.e("MainActivity", "cannot read the picked photo", e);
			}
		}
		// Reached on success, cancel and read failure alike.
		finish();
	}
}
