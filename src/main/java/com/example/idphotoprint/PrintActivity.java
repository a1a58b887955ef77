/*
 * Tiles the cropped ID photo in a grid on a chosen paper size, previews the sheet, and prints it.
 * getLayout compares an upright grid with a rotated one and keeps whichever fits more copies. Both
 * layoutPhoto variants draw that grid, working in millimetres scaled to pixels. setPreviewImage
 * renders the sheet and fits it into the ImageView. onPrint renders a larger sheet and either
 * hands it to PrintHelper or shares it as a JPEG with another app. After a share, CallAPI posts
 * usage statistics in the background. The static photo, paperSize and paperSizeString are shared
 * by all of these paths.
 */
package com.example.idphotoprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PrintActivity extends Activity {
    /**
     * When true and the platform supports printing, onPrint sends the bitmap to PrintHelper
     * instead of sharing a JPEG.
     */
    static boolean usePrintServicePlugin=false;
    private ImageView ivPic = null;
    Size paperSize;
    /**
     * Text of the selected paper label. It is shown in the preview info line and sent with the
     * statistics. It starts as "4X6" to match the default paperSize.
     */
    String paperSizeString="4X6";
    /**
     * Static, so every instance of this activity shares it. setImageBitmap fills it, and every
     * layout draws it.
     */
    private static Bitmap photo;
	/**
	 * Units are millimetres. margin is kept clear at each paper edge, and whitespace is the gap
	 * added to each photo when counting how many fit.
	 */
	final int margin=5;
	final int whitespace=margin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
        paperSize =new Size(101.6f,152.4f); // typical 3R (101.6mm wide x 152.4mm tall)

		ivPic = findViewById(R.id.printPic);
		setImageBitmap();
		// The preview needs the ImageView's measured size, so it is built on a layout pass. Once a
		// drawable is set, later passes skip rebuilding.
		ivPic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				BitmapDrawable bd=(BitmapDrawable) ivPic.getDrawable();
				if (bd == null) {
					setPreviewImage();
				}
			};
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.print, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run before setPreviewImage or layoutPhoto, because both draw this bitmap.
	 */
	public void setImageBitmap() {
		photo = Data.getCropBitmap();
	}

	public void onGoBack(View view) {
		finish();
	}

	/**
	 * Any view other than the A4 and 5X7 labels selects the 4X6 size. Graying all three labels
	 * first leaves exactly one highlighted.
	 */
	public void changePaper(View view) {
		TextView tv;

		((TextView)findViewById(R.id.paper4X6)).setTextColor(getResources().getColor(R.color.gray));
		((TextView)findViewById(R.id.paper5X7)).setTextColor(getResources().getColor(R.color.gray));
		((TextView)findViewById(R.id.paperA4)). setTextColor(getResources().getColor(R.color.gray));

		tv = (TextView) view;
        if(view.getId()==R.id.paperA4) {
			tv.setTextColor(getResources().getColor(R.color.hp_blue));
            paperSize = new Size(210,297);
		} else if (view.getId()==R.id.paper5X7){
			tv.setTextColor(getResources().getColor(R.color.hp_blue));
            paperSize = new Size(127,178);
		} else {
			tv.setTextColor(getResources().getColor(R.color.hp_blue));
            paperSize = new Size(101.6f,152.4f);
		}
        paperSizeString=tv.getText().toString();
		setPreviewImage();
	}

	public void onPrint(View view) {
		 try {
			// Renders at 12 pixels per millimetre of a paper enlarged by 5% in width and 2% in
			// height.
			Bitmap bitmap=layoutPhoto(1.05f, 1.02f);
	        if (usePrintServicePlugin && PrintHelper.systemSupportsPrint()) {
		        PrintHelper photoPrinter = new PrintHelper(this);
		        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
		        photoPrinter.printBitmap("ID Photo Print", bitmap);
	        } else {
	        	//share the image with the ePrint app
	            String printImgString = "PrintImage.jpg";
	    		// The JPEG is written at quality 100 to app-private storage. The receiving app
	    		// sees it only through a FileProvider content URI with a read grant, so the
	    		// authority string must match the provider declared in the manifest.
	    		FileOutputStream fout = openFileOutput(printImgString, MODE_PRIVATE);
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	    		fout.close();
	            Intent printIntent = new Intent();
	    		printIntent.setAction(Intent.ACTION_SEND);
	    		Uri shareUri = FileProvider.getUriForFile(this, "com.example.idphotoprint.fileprovider",getFileStreamPath(printImgString));
	    		printIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
	    		printIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		printIntent.setType("image/*");
	            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(printIntent, 0);
	            boolean ePrintFound=false;
	            // If several activities match the package substring, the last one in the query
	            // result becomes the target.
	            for(ResolveInfo info : resInfo){
	                if(info.activityInfo.packageName.contains("com.hp.android.print")){
                        printIntent.setPackage(info.activityInfo.packageName);
                        Log.i("ID P",info.activityInfo.packageName);
	                	ePrintFound=true;
	                }
	            }
	            // Statistics are sent only when the share intent is actually started.
	            if(!ePrintFound) { // prompt user to install e-Print
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.printapp.example/eprint.html"));
                    startActivity(browserIntent);
	            } else {
		            startActivity(printIntent);
		            sendStatics();
	            }	            

	        }	            
		} catch (Exception e) {
			// Any failure in rendering, writing or launching is only logged, and nothing is shown
			// to the user.
			Log.e("Print Error", e.getMessage());
		}

	}
	private void sendStatics() {
		// Send data to server
		new CallAPI().execute(new String[]{"http://api.printapp.example:3000/printstatics"});
	}
	/**
	 * Posts one JSON usage record to params[0] off the main thread. The result is unused.
	 */
	private class CallAPI extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Exceptions before the request, such as JSON or package lookup errors, reach the
			// outer catch and are dropped.
			try {
				SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
				String userId=pref.getString("userid", "");
				// An id is generated on first use and saved in this activity's preferences, so
				// later prints report the same name. commit blocks only this background thread.
				if(userId.isEmpty()) {
					userId = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("userid", userId);
					editor.commit();
				}

				JSONObject json = new JSONObject();
				json.put("paper", paperSizeString);
				json.put("photo", Data.getPhotoSize().toString());
				json.put("platform", "Android");
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				json.put("version", pInfo.versionName);
				json.put("name", userId);
				HttpPost httpPost = new HttpPost(params[0]);
				httpPost.setEntity(new StringEntity(json.toString()));
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				try {
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					defaultHttpClient.execute(httpPost);
					defaultHttpClient.getConnectionManager().shutdown();
				}
				catch (Exception e) {
					// add timestamp and store log locally
					String dateFormat = "yyyy-MM-dd'T'HH:mmZ";
					// When the request fails, the record gets a minute-resolution timestamp with
					// zone offset and is passed to StaticsLog for local storage.
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
					json.put("created", sdf.format(new Date()));
					new StaticsLog(getBaseContext()).log(json.toString());
				}

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	/**
	 * Counts copies in an upright grid (P) and in a grid with photos turned sideways (H), then
	 * keeps the larger count; a tie goes to portrait. For a 35 x 45 mm photo on 4X6 paper: rowsP =
	 * (152.4-10)/50 = 2, colsP = 91.6/40 = 2, so countP = 4; rowsH = 142.4/40 = 3, colsH = 91.6/50
	 * = 1, so countH = 3, and portrait wins.
	 */
	private Layout getLayout() {
        int rowsP,colsP,rowsH,colsH,countP,countH;
        Size photoSize= Data.getPhotoSize();
        rowsP=(int) ((paperSize.height - 2 * margin) / (photoSize.height + whitespace));
        colsP=(int)((paperSize.width - 2 * margin) / (photoSize.width + whitespace));
        countP=rowsP * colsP;
        rowsH=(int)((paperSize.height - 2 * margin) / (photoSize.width + whitespace));
        colsH=(int)((paperSize.width - 2 * margin) / (photoSize.height + whitespace));
        countH=rowsH * colsH;
        return countP>=countH ? new Layout(rowsP,colsP,true): new Layout(rowsH,colsH,false);
    }
	/**
	 * The bitmap is 12 px per scaled millimetre of width. Its height follows the unscaled paper
	 * ratio, and the whole enlarged paper is mapped onto it. For 4X6 paper: paperWidth = 106.68,
	 * so width = 1280 and height = 1920; scalex = 1280/106.68 ≈ 12.00 and scaley = 1920/155.448 ≈
	 * 12.35.
	 */
	private Bitmap layoutPhoto(float xScale,float yScale) {
        Layout l=getLayout();

        float paperWidth=paperSize.width*xScale,
                paperHeight=paperSize.height*yScale;
		Size photoSize= Data.getPhotoSize();
        float photoHeight=photoSize.height,
        photoWidth=photoSize.width;

        int width=0;

		if (width <= 0){
			// 3R PPI: (101.6mm wide x 152.4mm tall)
			width=(int) (12 * paperWidth);
		}
		int height = (int) (width * paperSize.height / paperSize.width);
		float scalex = width / paperWidth;
		float scaley = height / paperHeight;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.scale(scalex, scaley);
		Paint paint = new Paint();
		DashPathEffect effect = new DashPathEffect(new float[] { 1, 1 }, 0);
		paint.setAntiAlias(true);
		paint.setPathEffect(effect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.10f);
		paint.setSubpixelText(true);
		paint.setColor(Color.GRAY);
		// After rotate and translate, a drawing point (x, y) lands at (paperWidth - y, x). The
		// grid is therefore drawn in a frame paperHeight wide and paperWidth tall, which is why
		// sizes, rows and columns swap.
		if(!l.isPortrait) {
			canvas.rotate(90);
			canvas.translate(0, -paperWidth);
			// Mutating l is harmless because getLayout builds a new Layout on each call.
			int t = l.cols;
            l.cols = l.rows;
			l.rows = t;
			float fTemp=paperWidth;
			paperWidth=paperHeight;
			paperHeight=fTemp;
		}
		// Centres the grid, with each cell margin plus the photo. For 2 x 2 photos of 35 x 45 mm
		// on unscaled 4X6 paper: top = (152.4-100)/2 = 26.2 and left = (101.6-80)/2 = 10.8.
		float top = (paperHeight - l.rows * (margin + photoHeight)) / 2.0f;
		float left = (paperWidth - l.cols * (margin + photoWidth)) / 2.0f;
		for (int i = 0; i < l.rows; i++) {
			canvas.drawLine(left, top + (margin + photoHeight) * i, paperWidth - left, top + (margin + photoHeight) * i, paint);
			for (int j = 0; j < l.cols; j++) {
				canvas.drawLine(left+(margin+photoWidth)*j, top, left + (margin + photoWidth) * j, paperHeight - top, paint);
				// margin/2 is integer division, so each photo is inset 2 units into its cell. Each
				// row draws its top dashed line and each column its left one.
				canvas.drawBitmap(photo,null , new RectF(left+margin/2+j*(margin+photoWidth),top+margin/2+i*(margin+photoHeight),left+margin/2+j*(margin+photoWidth)+photoWidth,top+margin/2+i*(margin+photoHeight)+photoHeight), paint);

			}
		}
		// Closes the grid with the right and bottom dashed edges, which the loops never draw.
		canvas.drawLine(paperWidth - left, top, paperWidth - left, paperHeight - top, paint);
		canvas.drawLine(left, paperHeight - top, paperWidth - left, paperHeight - top, paint);
		return bmp;
	}
	/**
	 * Same grid drawing as above, but with one uniform scale, caller-supplied sizes, and a solid
	 * frame. isLandscape plays the role of !isPortrait.
	 */
	private Bitmap layoutPhoto(float paperHeight, float paperWidth, boolean isLandscape, int cols, int rows, float photoHeight, float photoWidth,
						Bitmap photo, int width) {

		if (width <= 0){
			// 3R PPI: (101.6mm wide x 152.4mm tall)
			width=(int) (12 * paperWidth);
		}
		int height = (int) (width * paperHeight / paperWidth);
		float scale = width / paperWidth;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.scale(scale, scale);
		Paint paint = new Paint();
		DashPathEffect effect = new DashPathEffect(new float[] { 1, 1 }, 0);
		paint.setAntiAlias(true);
		paint.setPathEffect(effect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.10f);
		paint.setSubpixelText(true);
		paint.setColor(Color.GRAY);
		Paint paintStraight = new Paint();
		paintStraight.setAntiAlias(true);
		paintStraight.setStyle(Paint.Style.STROKE);
		paintStraight.setStrokeWidth(0.20f);
		paintStraight.setSubpixelText(true);
		paintStraight.setColor(Color.GRAY);
		// A solid frame 1 mm inside the paper edge, drawn before any rotation so that it follows
		// the unrotated sheet.
		canvas.drawLine(1, 1, paperWidth - 1, 1, paintStraight);
		canvas.drawLine(1, 1, 1, paperHeight - 1, paintStraight);
		canvas.drawLine(paperWidth - 1, 1, paperWidth - 1,
				paperHeight - 1, paintStraight);
		canvas.drawLine(1, paperHeight - 1, paperWidth - 1,
				paperHeight - 1, paintStraight);

		if(isLandscape) {
			canvas.rotate(90);
			canvas.translate(0, -paperWidth);
			int t = cols;
			cols = rows;
			rows = t;
            float fTemp=paperWidth;
			paperWidth=paperHeight;
			paperHeight=fTemp;
		}
		float top = (paperHeight - rows * (margin + photoHeight)) / 2.0f;
		float left = (paperWidth - cols * (margin + photoWidth)) / 2.0f;
		for (int i = 0; i < rows; i++) {
			canvas.drawLine(left, top + (margin + photoHeight) * i, paperWidth - left, top + (margin + photoHeight) * i, paint);
			for (int j = 0; j < cols; j++) {
				canvas.drawLine(left+(margin+photoWidth)*j, top, left + (margin + photoWidth) * j, paperHeight - top, paint);
				canvas.drawBitmap(photo,null , new RectF(left+margin/2+j*(margin+photoWidth),top+margin/2+i*(margin+photoHeight),left+margin/2+j*(margin+photoWidth)+photoWidth,top+margin/2+i*(margin+photoHeight)+photoHeight), paint);
			}
		}
		canvas.drawLine(paperWidth - left, top, paperWidth - left, paperHeight - top, paint);
		canvas.drawLine(left, paperHeight - top, paperWidth - left, paperHeight - top, paint);
		return bmp;
	}

	private void setPreviewImage() {
		Layout layout=getLayout();
		TextView txt = findViewById(R.id.printPhotoInfo);
		txt.setText(getString(R.string.printPhotoInfo, paperSizeString, layout.cols * layout.rows));

		Size photoSize= Data.getPhotoSize();
        // Renders at 1000 px wide. For 4X6 paper that gives 1000 x 1500 px at about 9.84 px per
        // mm.
        Bitmap bmpLayout = layoutPhoto(paperSize.height,paperSize.width,!layout.isPortrait,layout.cols,layout.rows, photoSize.height, photoSize.width,
                photo, 1000);
		ivPic.setImageBitmap(bmpLayout);

        int ivPicW = ivPic.getWidth();
        int ivPicH = ivPic.getHeight();
        int bmpLayoutW = bmpLayout.getWidth();
        int bmpLayoutH = bmpLayout.getHeight();
        float scaleW = (float)ivPicW / (float)bmpLayoutW;
        float scaleH = (float)ivPicH / (float)bmpLayoutH;
        float scale;
        // Uses the smaller ratio so the whole sheet fits. For an 800 x 600 view and a 1000 x 1500
        // bitmap: scaleW = 0.8 and scaleH = 0.4, so scale = 0.4.
        if (scaleW > scaleH) {
            scale = scaleH;
        } else {
            scale = scaleW;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap. In the example above, tx = (800-400)/2 = 200 and ty = 0.
        float tx = (ivPicW - bmpLayoutW * scale)/2.0f;
        float ty = (ivPicH - bmpLayoutH * scale)/2.0f;
        matrix.postTranslate(tx, ty);
        ivPic.setImageMatrix(matrix);

    }
}
