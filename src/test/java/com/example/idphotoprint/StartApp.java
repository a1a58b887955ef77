/*
 * Runs one headless launch driven by system properties, then copies the visible activity's decor
 * view into a bitmap and saves it as PNG.
 */
package com.example.idphotoprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, which stands in for the device; not one of the tests. It
 * launches MainActivity, answers its image request with the file in -Dphoto (the system picker's
 * part; none given: nothing is picked), opens what the app starts, gives its window focus as a
 * device does, prints which activity is on screen and writes a PNG of it to -Dscreen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// An empty default means no photo, so Host.start gets null.
		String photo = System.getProperty("photo", "");
		Activity main = Host.start(photo.isEmpty() ? null : new File(photo));
		Activity next = Host.next(main);
		// A null from Host.next means the launched activity is still the one shown.
		Activity onScreen = next == null ? main : next;
		System.out.println("On screen: " + onScreen.getClass().getSimpleName() + (onScreen.isFinishing() ? " (finished)" : ""));
		// Each view drawn into its own node, as on a device: the picker centres its text in the
		// canvas it is given.
		System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
		View window = onScreen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		PixelCopy.request(onScreen.getWindow(), screen, result -> { }, new Handler(Looper.getMainLooper()));
		// Idling runs the work the request posted to the main looper, so the copy is finished
		// before compress reads the bitmap.
		shadowOf(Looper.getMainLooper()).idle();
		File out = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 is ignored.
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen written to " + out.getAbsolutePath());
	}
}
