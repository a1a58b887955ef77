/*
 * Robolectric tests of the print screen, each reached through the real flow: launch, pick the
 * sample photo, set a size and press Done on the edit screen. The preview and the saved sheet are
 * checked by counting photo-coloured runs along sampled lines. Sharing is checked through the
 * intent sent to the app that register puts on the fake package manager. Statistics go to a Python
 * stub on port 3000 that writes each record it receives as a line of the store file. Background
 * tasks wait on a paused executor, so each test decides when they run.
 */
package com.example.idphotoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {
	private static final String EPRINT = "com.hp.android.print";
	/**
	 * The stub server writes this file, and startServer deletes it first, so only this test's
	 * records are counted.
	 */
	private final File store = new File("target/statics-server.jsonl");
	private final PausedExecutorService background = new PausedExecutorService();
	private Process server;
	private PrintActivity print;

	@Before
	public void holdTheBackgroundTasks() throws Exception {
		// Every AsyncTask the screen starts is queued on the paused executor until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// FileProvider keeps its roots in a static that outlives the test, but each test has a new
		// files folder.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void stopTheServer() throws InterruptedException {
		// Only tests that call startServer have a process; destroy followed by waitFor makes sure
		// it has stopped before the next test.
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void previewLaysTheCropOutOnFourBySixPaper() throws Exception {
		// Size 0 is 25 x 35 mm, and 4X6 is the paper chosen at the start.
		open(0);
		assertEquals("4X6 paper: 9 photos", text(R.id.printPhotoInfo));
		assertEquals(print.getColor(R.color.hp_blue), ((TextView) print.findViewById(R.id.paper4X6)).getCurrentTextColor());
		ImageView printPic = print.findViewById(R.id.printPic);
		Bitmap preview = preview();
		// The preview is 1000 px wide with the paper's proportions: 1500 for 4 by 6, and 1000 ×
		// 297 / 210 ≈ 1414 for A4.
		assertEquals(1000, preview.getWidth());
		assertEquals(1500, preview.getHeight());
		assertGrid(preview, 3, 3);
		// The whole sheet fits the view, in its middle.
		float[] m = new float[9];
		printPic.getImageMatrix().getValues(m);
		// The scale is the smaller of the two fits, so the whole sheet shows, and the sheet's
		// middle column 500 lands on the view's middle.
		assertEquals(Math.min(printPic.getWidth() / 1000f, printPic.getHeight() / 1500f), m[Matrix.MSCALE_X], 0.0001);
		assertEquals(printPic.getWidth() / 2f, m[Matrix.MTRANS_X] + 500 * m[Matrix.MSCALE_X], 0.5);
	}

	@Test
	public void paperChoiceRecoloursTheLabelsAndRedrawsTheGrid() throws Exception {
		open(0);
		Screen.tap(print.findViewById(R.id.paperA4));
		assertEquals(print.getColor(R.color.hp_blue), ((TextView) print.findViewById(R.id.paperA4)).getCurrentTextColor());
		assertEquals(print.getColor(R.color.gray), ((TextView) print.findViewById(R.id.paper4X6)).getCurrentTextColor());
		// 45 photos turned (5 x 9) beat 42 upright (6 x 7).
		assertEquals("A4 paper: 45 photos", text(R.id.printPhotoInfo));
		Bitmap preview = preview();
		assertEquals(1414, preview.getHeight());
		assertGrid(preview, 5, 9);
		Screen.tap(print.findViewById(R.id.paper5X7));
		assertEquals("5X7 paper: 12 photos", text(R.id.printPhotoInfo));
		assertEquals(print.getColor(R.color.gray), ((TextView) print.findViewById(R.id.paperA4)).getCurrentTextColor());
	}

	@Test
	public void bothLayoutsTurnThePhotosWhenMoreFitThatWay() throws Exception {
		open(4); // 2 inch on 5X7: 8 turned (2 x 4) beat 6 upright (2 x 3)
		Screen.tap(print.findViewById(R.id.paper5X7));
		assertEquals("5X7 paper: 8 photos", text(R.id.printPhotoInfo));
		assertGrid(preview(), 2, 4);
		register(EPRINT);
		Screen.tap(print, R.string.print);
		// The sheet written for printing is 1600 = 5 × 320 px wide for 5X7, the same pixels per
		// unit as 1280 = 4 × 320 for 4X6.
		Bitmap sheet = BitmapFactory.decodeFile(print.getFileStreamPath("PrintImage.jpg").getPath());
		assertEquals(1600, sheet.getWidth());
		assertGrid(sheet, 2, 4);
	}

	@Test
	public void printSharesTheSheetWithTheEPrintApp() throws Exception {
		open(0);
		register(EPRINT);
		Screen.tap(print, R.string.print);
		Intent share = shadowOf(print).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(EPRINT, share.getPackage());
		// The grant flag gives the receiving app read access to the content URI.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri sheetUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The sheet is shared through the app's FileProvider under its files root, not as a file
		// path.
		assertEquals("content://com.example.idphotoprint.fileprovider/files/PrintImage.jpg", sheetUri.toString());
		Bitmap sheet;
		try (InputStream in = print.getContentResolver().openInputStream(sheetUri)) {
			sheet = BitmapFactory.decodeStream(in);
		}
		assertEquals(1280, sheet.getWidth());
		assertEquals(1920, sheet.getHeight());
		assertGrid(sheet, 3, 3);
	}

	@Test
	public void withoutTheEPrintAppItsPageOpensAndNoStatisticsAreSent() throws Exception {
		open(0);
		register("com.example.gallery");
		Screen.tap(print, R.string.print);
		Intent page = shadowOf(print).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://support.printapp.example/eprint.html", page.getDataString());
		// runAll returns how many tasks ran; none means no statistics upload was queued.
		assertFalse(background.runAll() > 0);
	}

	@Test
	public void statisticsReachTheServerWithTheSameUserIdEachTime() throws Exception {
		startServer();
		open(3);
		register(EPRINT);
		Screen.tap(print, R.string.print);
		// Runs the queued upload, then the results it posted back to the main thread.
		finishBackgroundWork();
		Screen.tap(print.findViewById(R.id.paperA4));
		Screen.tap(print, R.string.print);
		finishBackgroundWork();
		List<String> records = Files.readAllLines(store.toPath());
		assertEquals(2, records.size());
		JSONObject first = new JSONObject(records.get(0)), second = new JSONObject(records.get(1));
		assertEquals("4X6", first.getString("paper"));
		// Size 3 is 35 x 45 mm, in Size.toString form.
		assertEquals("35.0x45.0", first.getString("photo"));
		assertEquals("Android", first.getString("platform"));
		assertEquals("1.0", first.getString("version"));
		assertEquals("A4", second.getString("paper"));
		// The name field carries the user id, and it must be the same in both records.
		assertEquals(first.getString("name"), second.getString("name"));
		// Both records reached the server, so none was kept in the local log.
		assertFalse(print.getFileStreamPath(StaticsLog.FILE_NAME).exists());
	}

	@Test
	public void statisticsAreKeptOnTheDeviceWhenTheServerIsDown() throws Exception {
		open(0);
		register(EPRINT);
		Screen.tap(print, R.string.print);
		finishBackgroundWork();
		// With nothing listening on the port, the record goes to StaticsLog's file instead, one
		// JSON object a line.
		JSONObject kept = new JSONObject(Files.readAllLines(print.getFileStreamPath(StaticsLog.FILE_NAME).toPath()).get(0));
		assertEquals("4X6", kept.getString("paper"));
		assertEquals("25.0x35.0", kept.getString("photo"));
		// created is a local time to the minute with a numeric zone offset.
		assertTrue(kept.getString("created").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d[+-]\\d{4}"));
	}

	@Test
	public void backFinishesAndTheMenuHasSettings() throws Exception {
		open(0);
		Screen.assertSettingsMenuAndBack(print);
	}

	/** Comes to the print screen as a user does: a photo picked, the size chosen, Done. */
	private void open(int photoSize) throws Exception {
		// Data is static, so the size is set before the edit screen opens and reads it.
		Data.setRefIndex(photoSize);
		EditPhoteActivity edit = (EditPhoteActivity) Host.next(Host.start(Host.PHOTO));
		Screen.tap(edit, R.string.done);
		print = (PrintActivity) Host.next(edit);
	}

	private void register(String packageName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Share";
		shadowOf(print.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
	}

	private void finishBackgroundWork() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startServer() throws Exception {
		store.delete();
		// Passes the store path to the stub and shows its output in this process's console.
		server = new ProcessBuilder("python3", "stubs/statics_server.py", store.getPath()).inheritIO().start();
		// Tries the port up to 100 times, 100 ms apart, which is about ten seconds, until a
		// connection succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("localhost", 3000)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		fail("the statistics server did not start");
	}

	private Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) print.findViewById(R.id.printPic)).getDrawable()).getBitmap();
	}

	private String text(int id) {
		return ((TextView) print.findViewById(id)).getText().toString();
	}

	/** The most photos that any line across, and any line down, the sheet meets. */
	private static void assertGrid(Bitmap sheet, int across, int down) {
		assertEquals(across, mostPhotosOnALine(sheet, true));
		assertEquals(down, mostPhotosOnALine(sheet, false));
	}

	private static int mostPhotosOnALine(Bitmap sheet, boolean across) {
		// A line across follows a row, so there are as many lines as the height and each one is as
		// long as the width; down swaps the two.
		int lines = across ? sheet.getHeight() : sheet.getWidth(), length = across ? sheet.getWidth() : sheet.getHeight();
		int most = 0;
		int[] pixels = new int[length];
		// Only every fifth line is sampled, which still crosses each photo.
		for (int line = 0; line < lines; line += 5) {
			// A column is read with stride 1, width 1 and height length, so it gets one pixel from
			// each row.
			if (across)
				sheet.getPixels(pixels, 0, length, 0, line, length, 1);
			else
				sheet.getPixels(pixels, 0, 1, line, 0, 1, length);
			// A photo is a run of the photo's colours longer than a dashed grid line is thick.
			int photos = 0, run = 0;
			// The loop goes one past the end, so a run that touches the edge still gets counted.
			for (int i = 0; i <= length; i++) {
				// A pixel counts as photo when its red or its blue is below 230, so white paper
				// never does.
				if (i < length && Math.min(Color.red(pixels[i]), Color.blue(pixels[i])) < 230)
					run++;
				else {
					// Runs of 120, 5 and 120 count as 2 photos, because the 5-pixel dash is too
					// short.
					if (run > 20)
						photos++;
					run = 0;
				}
			}
			most = Math.max(most, photos);
		}
		return most;
	}
}
