/*
 * Stands in for the system around the app. start launches MainActivity and answers its image
 * request with a file URI for the given photo, or with a cancel. next turns the last intent an
 * activity started into a created, resumed activity. Tests chain the two, next(start(PHOTO)), to
 * go from launch to the edit screen.
 */
package com.example.idphotoprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.robolectric.Robolectric;

/** Plays the device's part for the start and the tests: the image picker and the activity launcher. */
final class Host {
	static final File PHOTO = new File("samples/photo.png");

	/** Starts the app and answers its image request with the photo, or with nothing when it is null. */
	static MainActivity start(File photo) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent request = shadowOf(main).getNextStartedActivity();
		Intent picked = photo == null ? null : new Intent().setData(Uri.fromFile(photo));
		// A null photo sends RESULT_CANCELED with no data, which is the path where MainActivity
		// only finishes.
		shadowOf(main).receiveResult(request, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
		return main;
	}

	/** Opens the activity that the given one started last, laid out and with window focus; null when none. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		// The class comes from the intent's component name, so the intent must be explicit.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Window focus and an idle main looper let the work the screen runs on focus, or posts,
		// finish before the test reads it.
		Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
