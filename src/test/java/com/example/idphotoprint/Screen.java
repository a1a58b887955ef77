/*
 * Acts as a user in the tests. tap looks for a shown TextView whose text equals a string resource,
 * climbs to its nearest clickable ancestor, clicks it and idles the main looper so posted work
 * finishes. touch builds a MotionEvent with one pointer for each coordinate pair and dispatches it
 * straight to the view.
 */
package com.example.idphotoprint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;

/** What a user does on a screen in the tests: taps the control with a word, touches a view. */
final class Screen {
	/** Taps the shown control whose word is the string, as a finger would. */
	static void tap(Activity activity, int stringId) {
		tap(find(activity.getWindow().getDecorView(), activity.getString(stringId)));
	}

	/** Taps the control that the view is, or is part of. */
	static void tap(View view) {
		// A label is often not clickable itself, so the click goes to the first clickable
		// ancestor.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Only shown views match, and the first match in depth-first order wins. When a word
		// appears on both a hidden bar and a visible panel, the panel's control is the one tapped.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The options menu has Settings, which the screen takes; Back closes the screen. */
	static void assertSettingsMenuAndBack(Activity activity) {
		// clickMenuItem returns true when the activity handled Settings.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		tap(activity, R.string.back);
		assertTrue(activity.isFinishing());
	}

	/** Sends a touch with one pointer a pair of coordinates; a second pointer's down or up is ACTION_POINTER_*. */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The index shift puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP
		// always refer to the second pointer.
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. Precision is 1 on both axes, and every other
		// meta, button, device, edge, source and flag argument is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
