/*
 * Checks both outcomes of the start screen. With a photo, it asks for any image, stores the
 * decoded bitmap in Data and opens the edit screen. With nothing picked, it only finishes.
 */
package com.example.idphotoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void asksForAnImageThenOpensTheEditScreenWithIt() throws Exception {
		Intent request = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// Data is cleared first, so the width check below proves this run stored a new bitmap.
		Data.setjpgBitmap(null);

		MainActivity main = Host.start(Host.PHOTO);
		// 480 is the sample photo's width.
		assertEquals(480, Data.getjpgBitmap().getWidth());
		assertTrue(Host.next(main) instanceof EditPhoteActivity);
	}

	@Test
	public void nothingPickedJustFinishes() throws Exception {
		MainActivity main = Host.start(null);
		// Finishing with no started activity means the cancel path skipped the edit screen.
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
