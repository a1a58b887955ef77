/*
 * Robolectric tests that drive the edit screen as a user would. Each test launches the app afresh
 * with the sample photo and the first size, taps controls through Screen and sends touches to
 * views. Results are read back from Data, from the bitmaps the image views show and from their
 * image matrices. The frame is found by scanning the refpic cover bitmap for pixels that are not
 * fully opaque, and rotation is read from the photo's matrix with atan2.
 */
package com.example.idphotoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPhoteActivityTest {
	private EditPhoteActivity edit;

	@Before
	public void openFromTheStart() throws Exception {
		// Data is static and outlives each test, so the size is reset before the screen opens;
		// otherwise a size picked in one test would change the next test's frame.
		Data.setRefIndex(0);
		// start answers the image request with the sample photo, and next opens the edit screen
		// that MainActivity then started.
		edit = (EditPhoteActivity) Host.next(Host.start(Host.PHOTO));
	}

	@Test
	public void opensWithThePhotoScaledToTheViewAndTheFrameFittedInside() {
		ImageView ivPic = edit.findViewById(R.id.ivPic);
		// The shown photo bitmap is exactly as wide as the view, so it was scaled to the view's
		// width.
		assertEquals(ivPic.getWidth(), bitmap(R.id.ivPic).getWidth());
		assertEquals(edit.getString(R.string._1_inch_size), text(R.id.inchText));
		// The frame fills the height less 30 dp on each side, keeps 25:35 and stands in the middle.
		Rect frame = frame();
		assertEquals(ivPic.getHeight() - 60, frame.height());
		assertEquals(25f / 35, (float) frame.width() / frame.height(), 0.01);
		assertEquals(ivPic.getWidth() / 2, frame.centerX(), 1);
	}

	@Test
	public void pickedSizeSetsLabelFrameAndTheSizeThePrintUses() {
		// Steps the picker four entries to the right, to 2 inch, the fifth entry of PHOTO_SIZES.
		pick(4);
		assertEquals(edit.getString(R.string._2_inch_size), text(R.id.inchText));
		assertEquals(4, Data.getRefIndex());
		assertEquals(35f / 49, Data.getPhotoSize().width / Data.getPhotoSize().height, 0.001);
		Rect frame = frame();
		assertEquals(35f / 49, (float) frame.width() / frame.height(), 0.01);
	}

	@Test
	public void guideTogglesTheReferencePictureAndItsIcon() {
		// The reference picture starts out shown. The first tap hides it, leaving the frame's
		// centre fully transparent; the second tap brings it back.
		Screen.tap(edit.findViewById(R.id.preview));
		assertEquals(R.drawable.preview, icon(edit.findViewById(R.id.preview)));
		assertEquals(0, Color.alpha(frameCentre()));
		Screen.tap(edit.findViewById(R.id.preview));
		assertEquals(R.drawable.preview2, icon(edit.findViewById(R.id.preview)));
		assertTrue(Color.alpha(frameCentre()) > 0);
	}

	@Test
	public void dragMovesAndPinchZoomsThePhoto() {
		View ivPic = edit.findViewById(R.id.ivPic);
		Screen.touch(ivPic, MotionEvent.ACTION_DOWN, 100, 100);
		Screen.touch(ivPic, MotionEvent.ACTION_MOVE, 130, 120);
		Screen.touch(ivPic, MotionEvent.ACTION_UP, 130, 120);
		// A one-finger drag of (30, 20) at scale 1 becomes a translation of exactly (30, 20).
		assertMatrix(R.id.ivPic, 1, 30, 20);
		Screen.touch(ivPic, MotionEvent.ACTION_DOWN, 100, 100);
		Screen.touch(ivPic, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		// The fingers start 100 px apart and end 200 apart, so the scale doubles about (150, 100):
		// x = 2·30 − 150 = −90 and y = 2·20 − 100 = −60.
		Screen.touch(ivPic, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// Twice the fingers' distance, about their midpoint (150, 100).
		assertMatrix(R.id.ivPic, 2, 2 * 30 - 150, 2 * 20 - 100);
	}

	@Test
	public void rotateByTouchRulerAndNinetyThenResetCancelAndDone() {
		// The main bar's Rotate swaps the button bar for the rotation panel.
		Screen.tap(edit, R.string.rotate);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rotateLayout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.buttonLayout).getVisibility());
		ImageView ruler = edit.findViewById(R.id.ruler);
		// The ruler spans 50 degrees across its width, so one degree is width / 50 pixels of ruler
		// shift.
		float perDegree = ruler.getWidth() / 50f;
		// At rest the ruler bitmap is stretched to twice the view's width and moved left by half
		// the view, so its middle mark sits in the middle of the view.
		assertMatrix(R.id.ruler, 2 * ruler.getWidth() / (float) bitmap(R.id.ruler).getWidth(), -ruler.getWidth() / 2f, 0);

		Screen.tap(edit, R.string.rotate); // the panel's Rotate: touches now turn the photo
		// A quarter circle around the view's centre turns the photo +90 and slides the ruler 90
		// degrees' worth to the left.
		turn(0, 90);
		assertEquals(90, angle(R.id.ivPic), 0.01);
		assertEquals(-ruler.getWidth() / 2f - 90 * perDegree, values(R.id.ruler)[Matrix.MTRANS_X], 0.01);

		Screen.touch(ruler, MotionEvent.ACTION_DOWN, 100, 10);
		// Dragging the ruler 10 degrees' worth to the right turns the photo back from 90 to 80.
		Screen.touch(ruler, MotionEvent.ACTION_MOVE, 100 + 10 * perDegree, 10);
		assertEquals(80, angle(R.id.ivPic), 0.01);
		// rotate90 adds 90 to whatever the touches left: 80 + 90 = 170.
		Screen.tap(edit.findViewById(R.id.rotate90));
		assertEquals(170, angle(R.id.ivPic), 0.01);

		// Reset returns both the photo and the ruler to their starting matrices.
		Screen.tap(edit, R.string.reset);
		assertEquals(new Matrix(), ((ImageView) edit.findViewById(R.id.ivPic)).getImageMatrix());
		assertEquals(-ruler.getWidth() / 2f, values(R.id.ruler)[Matrix.MTRANS_X], 0.01);

		Screen.tap(edit.findViewById(R.id.rotate90));
		// Cancel drops the 90 just added, leaving the identity matrix, and shows the button bar
		// again.
		Screen.tap(edit, R.string.cancel);
		assertEquals(new Matrix(), ((ImageView) edit.findViewById(R.id.ivPic)).getImageMatrix());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.buttonLayout).getVisibility());

		Screen.tap(edit, R.string.rotate);
		Screen.tap(edit.findViewById(R.id.rotate90));
		// Done keeps the turn and closes the panel.
		Screen.tap(edit, R.string.done);
		assertEquals(90, angle(R.id.ivPic), 0.01);
		assertEquals(View.GONE, edit.findViewById(R.id.rotateLayout).getVisibility());
	}

	@Test
	public void touchAngleRunsThroughAllFourQuadrantsAndAcrossTheXAxis() {
		Screen.tap(edit, R.string.rotate);
		// The first tap opens the panel; the second hits the panel's own Rotate, because the main
		// bar's is no longer shown, and makes touches turn the photo.
		Screen.tap(edit, R.string.rotate);
		turn(0, 135);
		assertEquals(135, angle(R.id.ivPic), 0.01);
		// atan2 reports angles from −180 to 180, so 225 reads as −135 and 315 as −45.
		turn(135, 225);
		assertEquals(-135, angle(R.id.ivPic), 0.01);
		turn(225, 315);
		assertEquals(-45, angle(R.id.ivPic), 0.01);
		turn(350, 370); // across the positive x axis: 20 degrees on, and the ruler as far
		assertEquals(-25, angle(R.id.ivPic), 0.01);
		ImageView ruler = edit.findViewById(R.id.ruler);
		// The ruler does not wrap: it has moved 135 + 90 + 90 + 20 = 335 degrees' worth.
		assertEquals(-ruler.getWidth() / 2f - 335 * ruler.getWidth() / 50f, values(R.id.ruler)[Matrix.MTRANS_X], 0.1);
	}

	@Test
	public void costumeShowsOverThePhotoHighlightsItsButtonAndMovesByTouch() {
		// Opening the costume panel shows suitLayout and hides the reference picture in the frame.
		Screen.tap(edit.findViewById(R.id.suitChange));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.suitLayout).getVisibility());
		assertEquals(0, Color.alpha(frameCentre())); // the frame without the reference picture
		// Choosing a costume shows it in suitPic and marks its button with the second icon and
		// blue text; choosing another one returns the first button to gray.
		Screen.tap(edit.findViewById(R.id.mansuitButton));
		assertCostume(R.drawable.man_1);
		assertButton(R.id.mansuitButton, R.drawable.man_suit2, R.color.hp_blue);
		Screen.tap(edit.findViewById(R.id.ladysuitButton));
		assertCostume(R.drawable.woman_1);
		assertButton(R.id.mansuitButton, R.drawable.man_suit, R.color.gray);
		assertButton(R.id.ladysuitButton, R.drawable.lady_suit2, R.color.hp_blue);

		View suitPic = edit.findViewById(R.id.suitPic);
		Screen.touch(suitPic, MotionEvent.ACTION_DOWN, 10, 10);
		Screen.touch(suitPic, MotionEvent.ACTION_MOVE, 30, 50);
		// suitPic's matrix starts 100 px up, so the drag of (20, 40) leaves it at (20, −60).
		assertMatrix(R.id.suitPic, 1, 20, -100 + 40);
		Screen.touch(suitPic, MotionEvent.ACTION_POINTER_DOWN, 30, 50, 130, 50);
		Screen.touch(suitPic, MotionEvent.ACTION_MOVE, 30, 50, 230, 50);
		// Spreading the fingers from 100 to 200 apart doubles the scale about their starting
		// midpoint (80, 50): 2·20 − 80 = −40 and 2·(−60) − 50 = −170.
		assertMatrix(R.id.suitPic, 2, 2 * 20 - 80, 2 * -60 - 50);

		// Done keeps the costume, closes the panel and brings the reference picture back.
		Screen.tap(edit, R.string.done);
		assertCostume(R.drawable.woman_1);
		assertEquals(View.GONE, edit.findViewById(R.id.suitLayout).getVisibility());
		assertTrue(Color.alpha(frameCentre()) > 0);
	}

	@Test
	public void costumeButtonsToggleAndCancelRestoresTheEarlierChoice() {
		Screen.tap(edit.findViewById(R.id.suitChange));
		Screen.tap(edit.findViewById(R.id.manshirtButton));
		// A second tap on the same button takes the costume off and makes suitPic INVISIBLE.
		Screen.tap(edit.findViewById(R.id.manshirtButton));
		assertCostume(0);
		assertButton(R.id.manshirtButton, R.drawable.man_shirt, R.color.gray);

		Screen.tap(edit.findViewById(R.id.ladyshirtButton));
		Screen.tap(edit, R.string.cancel); // from no costume: none again
		assertCostume(0);
		assertButton(R.id.ladyshirtButton, R.drawable.lady_shirt, R.color.gray);

		Screen.tap(edit.findViewById(R.id.suitChange));
		Screen.tap(edit.findViewById(R.id.ladyshirtButton));
		Screen.tap(edit, R.string.done);
		Screen.tap(edit.findViewById(R.id.suitChange));
		Screen.tap(edit.findViewById(R.id.mansuitButton));
		Screen.tap(edit, R.string.cancel); // from the lady's shirt: that again
		assertCostume(R.drawable.woman_2);
		assertButton(R.id.ladyshirtButton, R.drawable.lady_shirt2, R.color.hp_blue);
		assertButton(R.id.mansuitButton, R.drawable.man_suit, R.color.gray);
		Screen.tap(edit.findViewById(R.id.suitChange));
		Screen.tap(edit.findViewById(R.id.ladyshirtButton));
		Screen.tap(edit, R.string.cancel); // dropped, then cancelled: still worn
		assertCostume(R.drawable.woman_2);
	}

	@Test
	public void doneCropsPhotoAndCostumeToTheFrameSavesAndOpensThePrint() throws Exception {
		// The suit goes on first so the crop has to include the costume layer.
		Screen.tap(edit.findViewById(R.id.suitChange));
		Screen.tap(edit.findViewById(R.id.mansuitButton));
		Screen.tap(edit, R.string.done);
		Rect frame = frame();
		View ivPic = edit.findViewById(R.id.ivPic);
		Screen.touch(ivPic, MotionEvent.ACTION_DOWN, 0, 0);
		Screen.touch(ivPic, MotionEvent.ACTION_MOVE, frame.left, frame.top); // the photo's corner to the frame's
		Screen.touch(ivPic, MotionEvent.ACTION_UP, frame.left, frame.top);
		Screen.tap(edit, R.string.done);

		// What the frame shows, grown until it meets the view's height.
		Bitmap crop = Data.getCropBitmap();
		assertEquals(edit.findViewById(R.id.refpic).getHeight(), crop.getHeight());
		assertEquals(25f / 35, (float) crop.getWidth() / crop.getHeight(), 0.01);
		// The photo's top-left pixel, now at the frame's corner, must be the crop's top-left
		// pixel.
		assertEquals(bitmap(R.id.ivPic).getPixel(0, 0), crop.getPixel(0, 0));
		// suitPic is shifted 100 px up, so the view pixel at the frame's bottom-right corner comes
		// from bitmap row frame.bottom − 1 + 100.
		assertEquals(bitmap(R.id.suitPic).getPixel(frame.right - 1, frame.bottom - 1 + 100), crop.getPixel(crop.getWidth() - 1, crop.getHeight() - 1));

		// The save confirmation is a toast with its own view, recognised by the view's root id.
		assertEquals(R.id.save_root, ShadowToast.getLatestToast().getView().getId());
		Intent print = shadowOf(edit).getNextStartedActivity();
		assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
		// The print screen gets the saved file's path in the image_for_print extra.
		File saved = new File(print.getStringExtra("image_for_print"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IDPhoto"), saved.getParentFile());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void doneSaysSoWhenThePhotoCannotBeSaved() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(new File(pictures, "IDPhoto").createNewFile()); // a file where the folder goes
		Screen.tap(edit, R.string.done);
		// Only the fixed start of the failure message is compared, so any detail filled in after
		// it still passes; the print screen never opens.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(edit.getString(R.string.save_failed, "")));
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void backFinishesAndTheMenuHasSettings() {
		Screen.assertSettingsMenuAndBack(edit);
	}

	/**
	 * Puts a finger 50 px from the view's centre at fromDegrees and moves it to toDegrees, in
	 * screen coordinates where y grows downward. No ACTION_UP is sent, so the gesture stays open.
	 */
	private void turn(double fromDegrees, double toDegrees) {
		View ivPic = edit.findViewById(R.id.ivPic);
		float cx = (ivPic.getLeft() + ivPic.getRight()) / 2, cy = (ivPic.getTop() + ivPic.getBottom()) / 2;
		Screen.touch(ivPic, MotionEvent.ACTION_DOWN, cx + (float) (50 * Math.cos(Math.toRadians(fromDegrees))), cy + (float) (50 * Math.sin(Math.toRadians(fromDegrees))));
		Screen.touch(ivPic, MotionEvent.ACTION_MOVE, cx + (float) (50 * Math.cos(Math.toRadians(toDegrees))), cy + (float) (50 * Math.sin(Math.toRadians(toDegrees))));
	}

	/**
	 * Presses right until the picker's selection reaches index; a target at or below the current
	 * selection does nothing.
	 */
	private void pick(int index) {
		HorizontalPicker picker = edit.findViewById(R.id.horizontalScrollView);
		while (picker.getSelectedItem() < index) {
			picker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			// Advances the paused clock in 100 ms steps and calls computeScroll, so the picker's
			// scroll animation runs to its end and the selection settles.
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				picker.computeScroll();
			}
		}
		// Runs whatever the selection posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Passing 0 means no costume, and suitPic must be INVISIBLE. Otherwise the shown bitmap must
	 * be as wide as the view and have the drawable's bottom-centre pixel at its own bottom centre.
	 */
	private void assertCostume(int drawableId) {
		ImageView suitPic = edit.findViewById(R.id.suitPic);
		assertEquals(drawableId == 0 ? View.INVISIBLE : View.VISIBLE, suitPic.getVisibility());
		if (drawableId != 0) {
			Bitmap costume = BitmapFactory.decodeResource(edit.getResources(), drawableId);
			assertEquals(suitPic.getWidth(), bitmap(R.id.suitPic).getWidth());
			assertEquals(costume.getPixel(costume.getWidth() / 2, costume.getHeight() - 1), bitmap(R.id.suitPic).getPixel(suitPic.getWidth() / 2, bitmap(R.id.suitPic).getHeight() - 1));
		}
	}

	/**
	 * A costume button is a group whose first child is the icon and whose second child is the
	 * label.
	 */
	private void assertButton(int id, int iconId, int colourId) {
		ViewGroup button = edit.findViewById(id);
		assertEquals(iconId, icon(button.getChildAt(0)));
		assertEquals(edit.getColor(colourId), ((TextView) button.getChildAt(1)).getCurrentTextColor());
	}

	/**
	 * Reads from the drawable's Robolectric shadow which resource id it was created from.
	 */
	private static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private Bitmap bitmap(int id) {
		return ((BitmapDrawable) ((ImageView) edit.findViewById(id)).getDrawable()).getBitmap();
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/** The window that drawRefPic leaves in the white cover: its pixels are not opaque. */
	private Rect frame() {
		Bitmap cover = bitmap(R.id.refpic);
		// Starts inverted, with left and top at the far edges and right and bottom at 0, so each
		// union only widens it over transparent pixels.
		Rect frame = new Rect(cover.getWidth(), cover.getHeight(), 0, 0);
		for (int y = 0; y < cover.getHeight(); y++)
			for (int x = 0; x < cover.getWidth(); x++)
				if (Color.alpha(cover.getPixel(x, y)) < 255)
					frame.union(x, y);
		// union leaves right and bottom on the last transparent pixel, but Rect treats them as
		// exclusive; for columns 10 to 19, right goes from 19 to 20 and the width is 10.
		frame.right++;
		frame.bottom++;
		return frame;
	}

	/**
	 * Alpha here is 0 when the window is empty and above 0 when the reference picture is drawn in
	 * it.
	 */
	private int frameCentre() {
		Rect frame = frame();
		return bitmap(R.id.refpic).getPixel(frame.centerX(), frame.centerY());
	}

	private float[] values(int id) {
		float[] values = new float[9];
		((ImageView) edit.findViewById(id)).getImageMatrix().getValues(values);
		return values;
	}

	private double angle(int id) {
		float[] v = values(id);
		// For a rotation by θ at uniform scale s, MSKEW_Y is s·sinθ and MSCALE_X is s·cosθ, so
		// atan2 gives θ whatever s is.
		return Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
	}

	/**
	 * Compares only the x scale and the translation; the y scale and the skew are not checked.
	 */
	private void assertMatrix(int id, float scale, float dx, float dy) {
		float[] v = values(id);
		assertEquals(scale, v[Matrix.MSCALE_X], 0.001);
		assertEquals(dx, v[Matrix.MTRANS_X], 0.01);
		assertEquals(dy, v[Matrix.MTRANS_Y], 0.01);
	}
}
