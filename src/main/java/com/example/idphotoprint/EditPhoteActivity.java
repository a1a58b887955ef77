/*
 * Lets the user fit a photo into an ID-photo frame and build the cropped image for printing. The
 * photo comes from Data.getjpgBitmap and is shown in ivPic. Touch listeners drag, pinch-zoom or
 * rotate it by editing the shared matrix, a ruler strip slides in step with rotation, and a
 * costume overlay has its own matrix. drawRefPic paints the chosen frame as a white mask with a
 * transparent window and records the window size. onEditDone replays both matrices onto a bitmap
 * sized from that window, saves it, and starts PrintActivity with the file path; the rotate and
 * costume modes snapshot state on entry so Cancel can restore it.
 */
package com.example.idphotoprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Most matrices and the photo are static, so they outlive one instance of the activity; onCreate
 * resets or re-creates them.
 */
public class EditPhoteActivity extends Activity {
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ROTATE = 2;
	/**
	 * Shares its value with ROTATE, and MOVE_ZOOM shares one with MOVE. moveStatus is only
	 * compared against NONE, MOVE_DRAG and MOVE_ZOOM, and mode only against MOVE and ROTATE.
	 */
	private static final int MOVE_DRAG = 2;
	private static final int MOVE_ZOOM = 1;
	/**
	 * Degrees of rotation that the visible width of the ruler stands for. A 1000 px wide ruler
	 * view gives pixelsPerDegree = 1000 / 50 = 20.
	 */
	private static final float MAX_DEGREE_IN_SCREEN = 50; 
	private ImageView ivPic = null;
	/**
	 * Set by OnMovePic and OnRotatePic; it decides whether a one-finger drag on the photo
	 * translates it or rotates it.
	 */
	private int mode = MOVE;
	/**
	 * Starts at NONE, then holds whichever gesture began last: MOVE_DRAG on first touch, MOVE_ZOOM
	 * once a second finger lands at least 10 px away.
	 */
	private int moveStatus = NONE;
	/**
	 * First finger position at ACTION_DOWN, shared by the photo and costume listeners. Drags are
	 * measured from it against a saved matrix, so each move replaces the translation instead of
	 * adding to it.
	 */
	private PointF start = new PointF();
	//the midpoint
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; zoom scale is new spacing over this, e.g.
	 * 200 px growing to 300 px gives 1.5.
	 */
	private float oldDistance = 1f;
	/**
	 * degree is the angle of the last handled rotate touch around the photo's centre, in 0 to 360;
	 * newRotateDegree is the angle of the current move event.
	 */
	private double degree = 0;	private double newRotateDegree = 0;
	/**
	 * Image matrix of the photo view; onEditDone replays it onto the crop, so whatever it holds is
	 * what gets printed.
	 */
	private static Matrix matrix; 
	private Matrix savedMatrix; 
	/**
	 * Copy of matrix taken in onToRotateEdit; Cancel in onRotateDone and onReset both put the
	 * photo back to it.
	 */
	private Matrix resetMatrix; 
	private ImageView refPic = null;
	private ImageView suitPic = null;
	/**
	 * Whether the frame's reference drawing is painted inside the window; toggled by
	 * onPreviewPhoto, and ignored in costume mode, which always draws the window empty.
	 */
	private boolean showRef = true;
	/**
	 * Frame size index 0 to 5 from the picker; any other value is drawn like 0.
	 */
	private int refIndex = 0;
	private ImageView rulerPic = null;
	/**
	 * The centred ruler matrix computed in the ruler's layout listener; onReset returns the ruler
	 * to it.
	 */
	private static Matrix rulerResetMatrix;
	private static Matrix savedMatrixForRuler;
	private static Matrix rulerMatrix;
	/**
	 * Zero until the ruler has been laid out with a drawable.
	 */
	private static float pixelsPerDegree = 0;
	/**
	 * XRulerForRotate is the x of the last ruler move event, used for incremental rotation; XRuler
	 * is the x at ACTION_DOWN, used for the ruler's own position.
	 */
	private float XRulerForRotate = 0;
	private float XRuler = 0;
	private static Bitmap  photo;
	/**
	 * 0 means no costume; 1 to 4 are the man suit, man shirt, lady suit and lady shirt buttons.
	 * resetCostumeIndex is the value saved on entering costume mode.
	 */
	private int costumeIndex = 0;
	private int resetCostumeIndex = 0;
	private static Matrix costumeMatrix;
	private static Matrix savedMatrixForCostume;
	/**
	 * Size in pixels of the frame window drawn by the last drawRefPic call; onEditDone sizes the
	 * crop from these.
	 */
	private int refwidth=0;
	private int refheight=0;
	
	/**
	 * Views are looked up, the photo loaded, the static matrices reset and the listeners attached;
	 * nothing that needs measured sizes runs here, since views are not laid out yet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phote);

        


        
		rulerPic = findViewById(R.id.ruler);
		ivPic = findViewById(R.id.ivPic);
		suitPic = findViewById(R.id.suitPic);

		// Must run before the ivPic layout listener, which reads photo.
		setImageBitmap();
		
		// matrix is static and may survive from an earlier instance, so it is reset to identity
		// instead of being replaced.
		if(matrix == null)
			matrix = new Matrix();
		else
			matrix.reset();
		
		if(savedMatrix == null)
			savedMatrix = new Matrix();
		else
			savedMatrix.reset();
		
		if(resetMatrix == null)
			resetMatrix = new Matrix();
		else
			resetMatrix.reset();
		
		if(savedMatrixForRuler == null)
			savedMatrixForRuler = new Matrix();
		else
			savedMatrixForRuler.reset();
		
		if(costumeMatrix == null)
			costumeMatrix = new Matrix();
		else
			costumeMatrix.reset();
		
		if(savedMatrixForCostume == null)
			savedMatrixForCostume = new Matrix();
		else
			savedMatrixForCostume.reset();
		
		// The photo starts in move mode with this listener; onSetSuit swaps it out and onSuitDone
		// puts a new one back.
		ivPic.setOnTouchListener(new OnTouchListenerForAngle());

		ivPic.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    // Runs on every layout pass, but only scales while ivPic has no drawable, so the photo
		    // is scaled once. It is scaled to the view's width and the height follows the aspect
		    // ratio, e.g. a 2160 px wide photo in a 1080 px view gets scale 0.5.
		    BitmapDrawable bd = (BitmapDrawable)ivPic.getDrawable();
			if(bd == null) {
				
				Matrix resize = new Matrix();  
	            Log.i("touch", "imageview width:" + ivPic.getWidth() + ",height:" + ivPic.getHeight());
	            Log.i("touch", "photo width:" + photo.getWidth() + ",height:" + photo.getHeight());
	            float scale = (float)ivPic.getWidth()/photo.getWidth();
	            resize.postScale(scale, scale);  
	            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), resize, false);  
	            ivPic.setImageBitmap(photo);
			}

		    }
		});

		//Calculate the degree when rotate 1 inch

		rulerPic.setOnTouchListener(new OnTouchListenerForRuler());
		// Once the ruler is laid out, its bitmap is scaled to twice the view width and shifted
		// left by half a view width, so the middle half is visible and there is half a view width
		// of travel each way. With a 1000 px view that is 500 px, or 25 degrees at 20 px per
		// degree.
		rulerPic.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
			    public void onGlobalLayout() {
				BitmapDrawable bd = (BitmapDrawable)rulerPic.getDrawable();
				if(bd != null) { 
					Bitmap rulerBitmap = bd.getBitmap();
					
					float imageVW = rulerPic.getWidth();
					float imageMW = rulerBitmap.getWidth();

					pixelsPerDegree = imageVW/MAX_DEGREE_IN_SCREEN;
					
					Matrix resize = new Matrix(); 
					
		            float scale = 2*imageVW/imageMW;
		            resize.postScale(scale, scale);
		            resize.postTranslate(-imageVW/2, 0);
		            
		            rulerPic.setImageMatrix(resize);
		            
		            // The ruler matrices are created only here, so onReset checks for a drawable
		            // before touching them.
		            if(rulerMatrix == null)
		            	rulerMatrix = new Matrix();
		            if(rulerResetMatrix == null)
		            	rulerResetMatrix = new Matrix();
		            
		            rulerResetMatrix.set(resize);
		            rulerMatrix.set(rulerResetMatrix);
			    }
			}
		});

		refPic = findViewById(R.id.refpic);



		// The picker starts at the stored index; each new selection redraws the frame and stores
		// the index for later.
		HorizontalPicker hpicker = findViewById(R.id.horizontalScrollView);
		hpicker.setSelectedItem(Data.getRefIndex());
		hpicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
			@Override
			public void onItemSelected(int index) {
				ChooseRefOnclick(index);
				Data.setRefIndex(index);
			}
		});
        
		
		// The costume starts 100 px above its natural position.
		costumeMatrix.setTranslate(0, -100);
		suitPic.setImageMatrix(costumeMatrix);

	}
	/**
	 * drawRefPic needs refPic's measured size, which is zero during onCreate, so the frame is
	 * drawn here, once the window has focus, and again on each focus change.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		ChooseRefOnclick(Data.getRefIndex()); 
	}
	/**
	 * Sets the size label, draws the frame with the reference drawing if showRef is set, and
	 * updates the preview button's icon to match. Indexes 1 and 2 share one drawable and differ
	 * only in their label.
	 */
	public void ChooseRefOnclick (int v)
    {       
        TextView txt = findViewById(R.id.inchText);
        refIndex = v;
		switch (v) {
			case 0: 
				txt.setText(R.string._1_inch_size);
				drawRefPic(R.drawable.one_inch, showRef);
				break;
			case 1: 
				txt.setText(R.string._1_inchS_size);
				drawRefPic(R.drawable.small1inch, showRef);
				break;
			case 2: 
				txt.setText(R.string._1_inchL_size);
				drawRefPic(R.drawable.small1inch, showRef);
				break;
			case 3: 
				txt.setText(R.string._2_inchS_size);
				drawRefPic(R.drawable.small2inch, showRef);
				break;
			case 4: 
				txt.setText(R.string._2_inch_size);
				drawRefPic(R.drawable.two_inch, showRef);
				break;
			case 5: 
				txt.setText(R.string.US_Visa_size);
				drawRefPic(R.drawable.american, showRef);
				break;
			default: 
				txt.setText(R.string._1_inch_size);
				drawRefPic(R.drawable.one_inch, showRef);		
			
		}
		
		ImageView previewButton = findViewById(R.id.preview);
		if (showRef)
			previewButton.setImageResource(R.drawable.preview2);
		else
			previewButton.setImageResource(R.drawable.preview);
		}
	
	/**
	 * Scales the reference drawing to fit refPic inset by 30 dp on each side, keeping its aspect
	 * ratio. For example, after the inset, space of 900 x 1200 and a 300 x 400 drawing: the ratios
	 * are equal, so the height decides and scale = 1200 / 400 = 3, giving 900 x 1200.
	 */
	private void drawRefPic(int drawableid, boolean showRef){
		Bitmap refPhoto = BitmapFactory.decodeResource(this.getResources(), drawableid);
		float paperwidth = refPic.getWidth();//paper width 
		float paperheight = refPic.getHeight();
		float scale = getResources().getDisplayMetrics().density;
		// The same variable first holds the display density for the dp-to-px inset, then is reused
		// for the fit scale.
		paperwidth -= 30*2*scale;
		paperheight -= 30*2*scale;
		
		// A drawing that is wider, relative to its height, than the space is fitted to the width;
		// otherwise it is fitted to the height.
		if (((float)refPhoto.getWidth() / (float)refPhoto.getHeight()) > (paperwidth/paperheight)) //compare ratio
			scale = paperwidth/refPhoto.getWidth();
		else
			scale = paperheight/refPhoto.getHeight();
		// A fit that comes out exactly zero falls back to 1.
		if (scale == 0)
			scale = 1;
		
		Matrix resize = new Matrix();
		resize.postScale(scale, scale);
		refPhoto=Bitmap.createBitmap(refPhoto,0,0,refPhoto.getWidth(),refPhoto.getHeight(),resize, false);
		Bitmap bmp = Bitmap.createBitmap(refPic.getWidth(), refPic.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bmp);  
        canvas.drawColor(Color.WHITE);  
        // the coordinate for painting the photo
        float top  = (refPic.getHeight()-refPhoto.getHeight())/2 ;  
        float left = (refPic.getWidth()-refPhoto.getWidth())/2 ;
        float right = left + refPhoto.getWidth();
        float bottom = top + refPhoto.getHeight();
        
        Paint drawPaint = new Paint(); 
        drawPaint.setAntiAlias(false); 
        drawPaint.setFilterBitmap(false); 
        
        // Drawing with CLEAR over the white background makes that rectangle transparent, so
        // whatever lies beneath refPic shows through only inside the window.
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
        canvas.drawBitmap(refPhoto, null, new RectF(left,top,right,bottom), drawPaint); 
	
        // The reference drawing fills the transparent window only when it is to be shown.
        if (showRef)
		{
        	canvas.drawBitmap(refPhoto, null, new RectF(left,top,right,bottom), null);
		}
        
        canvas.save();
        
        refPic.setImageBitmap(bmp);
        
        // Records the window size that onEditDone uses to size and place the crop.
        refwidth = (int)(right-left);
        refheight = (int)(bottom-top);
        
	}
	/**
	 * v must be a ViewGroup whose child 0 is an ImageView and child 1 a TextView. The first switch
	 * returns the previously selected button to its plain icon and gray text. The second either
	 * deselects when the same button is tapped again or selects the new one.
	 */
	public void ChooseCostume(View v)
	{
		ImageView child = (ImageView)((ViewGroup) v).getChildAt(0);
		TextView childtxt = (TextView)((ViewGroup) v).getChildAt(1);

		switch(costumeIndex)
		{
			case 0:
				break;
			case 1:
				ViewGroup vg = findViewById(R.id.mansuitButton);
				ImageView imageView = (ImageView)(vg.getChildAt(0));	
				imageView.setImageResource(R.drawable.man_suit);  
				TextView txt = (TextView)(vg.getChildAt(1)); 
				txt.setTextColor(getResources().getColor(R.color.gray)); 
				break;
			case 2:
				ViewGroup vg2 = findViewById(R.id.manshirtButton);
				ImageView imageView2 = (ImageView)(vg2.getChildAt(0));	
				imageView2.setImageResource(R.drawable.man_shirt);  
				TextView txt2 = (TextView)(vg2.getChildAt(1)); 
				txt2.setTextColor(getResources().getColor(R.color.gray)); 
				break;
			case 3:
				ViewGroup vg3 = findViewById(R.id.ladysuitButton);
				ImageView imageView3 = (ImageView)(vg3.getChildAt(0));	
				imageView3.setImageResource(R.drawable.lady_suit);      
				TextView txt3 = (TextView)(vg3.getChildAt(1)); 
				txt3.setTextColor(getResources().getColor(R.color.gray)); 
				break;
			case 4:
				ViewGroup vg4 = findViewById(R.id.ladyshirtButton);
				ImageView imageView4 = (ImageView)(vg4.getChildAt(0));	
				imageView4.setImageResource(R.drawable.lady_shirt);      
				TextView txt4 = (TextView)(vg4.getChildAt(1)); 
				txt4.setTextColor(getResources().getColor(R.color.gray)); 
				break;
		}	
		
		// Selecting switches to the highlighted icon, loads the costume image and colours the
		// label; deselecting only sets the index to 0, leaving the costume bitmap in place but
		// hidden below.
		switch (v.getId()) {
		case R.id.mansuitButton : 
			if(costumeIndex == 1)
				costumeIndex = 0;
			else{
				costumeIndex = 1;
				child.setImageResource(R.drawable.man_suit2);
				drawSuitPic(R.drawable.man_1);
				childtxt.setTextColor(this.getResources().getColor(R.color.hp_blue));
			}
			break;
		case R.id.manshirtButton : 
			if(costumeIndex == 2)
				costumeIndex = 0;
			else{
				costumeIndex = 2;
				child.setImageResource(R.drawable.man_shirt2); 
				drawSuitPic(R.drawable.man_2);
				childtxt.setTextColor(this.getResources().getColor(R.color.hp_blue));
			}
			break;
		case R.id.ladysuitButton : 
			if(costumeIndex == 3)
				costumeIndex = 0;
			else{
				costumeIndex = 3;
				child.setImageResource(R.drawable.lady_suit2);
				drawSuitPic(R.drawable.woman_1);
				childtxt.setTextColor(this.getResources().getColor(R.color.hp_blue));
			}
			break;
		case R.id.ladyshirtButton :
			if(costumeIndex == 4)
				costumeIndex = 0;
			else{
				costumeIndex = 4;
				child.setImageResource(R.drawable.lady_shirt2);
				drawSuitPic(R.drawable.woman_2);
				childtxt.setTextColor(this.getResources().getColor(R.color.hp_blue));
			}
			break;
		}
		// The overlay is shown only while a costume is selected.
		if(costumeIndex == 0)
		{
			if(suitPic.getVisibility() == View.VISIBLE)
				suitPic.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(suitPic.getVisibility() == View.INVISIBLE)
				suitPic.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Scales the costume to the overlay view's width with its aspect ratio, e.g. 540 px wide art
	 * in a 1080 px view is doubled.
	 */
	private void drawSuitPic(int drawableid){
		Bitmap suitPhoto = BitmapFactory.decodeResource(this.getResources(), drawableid);
		float scale  = (float)suitPic.getWidth() / suitPhoto.getWidth();
		if (scale == 0)
			scale = 1;
		
		Matrix resize = new Matrix();
		resize.postScale(scale, scale);
		suitPhoto=Bitmap.createBitmap(suitPhoto,0,0,suitPhoto.getWidth(),suitPhoto.getHeight(),resize, false);
		suitPic.setImageBitmap(suitPhoto);
	}

// fuction set the picture on the layout
	public void setImageBitmap() 
	{
		// Only stores the bitmap; it reaches ivPic later, in the layout listener, after scaling.
		photo = Data.getjpgBitmap();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		getMenuInflater().inflate(R.menu.edit_phote, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	

	/**
	 * Returns to the main toolbar. Only Cancel restores the photo to the snapshot from
	 * onToRotateEdit; the ruler matrix is left where it is.
	 */
	public void onRotateDone(View v){
		findViewById(R.id.cameraSetting).setVisibility(View.VISIBLE);
		findViewById(R.id.rotateSetting).setVisibility(View.GONE);
		findViewById(R.id.rotateLayout).setVisibility(View.GONE);
		findViewById(R.id.rulerLayout).setVisibility(View.GONE);
		findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
		
		if (v.getId() == R.id.rotateCancel){
			matrix.reset();
			matrix.set(resetMatrix);
			ivPic.setImageMatrix(matrix);
		}
	}

	/**
	 * Returns to the main toolbar, gives touch control back to the photo and redraws the frame
	 * with the showRef setting, since onSetSuit drew it without the reference drawing.
	 */
	public void onSuitDone(View v){
		findViewById(R.id.cameraSetting).setVisibility(View.VISIBLE);
		findViewById(R.id.suitSetting).setVisibility(View.GONE);
		findViewById(R.id.suitLayout).setVisibility(View.GONE);
		findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
		
		if (v.getId() == R.id.suitCancel){
			if (resetCostumeIndex != costumeIndex)
			{
				View costumeButton;
				// The button is looked up by position, so suitLayout's children must be in costume
				// order 1 to 4. With no earlier costume, the current button is passed and
				// ChooseCostume toggles it off; otherwise the earlier button is passed and gets
				// selected again.
				if(resetCostumeIndex == 0)
					costumeButton = ((ViewGroup)findViewById(R.id.suitLayout)).getChildAt(costumeIndex-1);
				else
					costumeButton = ((ViewGroup)findViewById(R.id.suitLayout)).getChildAt(resetCostumeIndex-1);
				ChooseCostume(costumeButton);
			}
			// Set directly as well, so the index matches the snapshot even after the toggle.
			costumeIndex = resetCostumeIndex;
		}
    	ivPic.setOnTouchListener(new OnTouchListenerForAngle());
		suitPic.setOnTouchListener(null);
		
		ChooseRefOnclick(refIndex);
	}

	public void onToRotateEdit(View v){
		findViewById(R.id.rotateSetting).setVisibility(View.VISIBLE);
		findViewById(R.id.cameraSetting).setVisibility(View.GONE);
		findViewById(R.id.rotateLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rulerLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonLayout).setVisibility(View.GONE);
		findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
		
		// Snapshot used by Cancel and Reset in rotate mode.
		resetMatrix.reset();
		resetMatrix.set(matrix);
	}

	/**
	 * Shows the costume toolbar, draws the frame window empty so the costume can be placed, and
	 * hands touches to the costume overlay instead of the photo.
	 */
	public void onSetSuit(View v){
		findViewById(R.id.suitSetting).setVisibility(View.VISIBLE);
		findViewById(R.id.cameraSetting).setVisibility(View.GONE);
		findViewById(R.id.suitLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonLayout).setVisibility(View.GONE);
		findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
		
		// Same index-to-drawable mapping as ChooseRefOnclick.
		switch (refIndex) {
			case 0: 
				drawRefPic(R.drawable.one_inch, false);
				break;
			case 1: 
				drawRefPic(R.drawable.small1inch, false);
				break;
			case 2: 
				drawRefPic(R.drawable.small1inch, false);
				break;
			case 3: 
				drawRefPic(R.drawable.small2inch, false);
				break;
			case 4: 
				drawRefPic(R.drawable.two_inch, false);
				break;
			case 5: 
				drawRefPic(R.drawable.american, false);
				break;
			default: 
				drawRefPic(R.drawable.one_inch, false);		
			
		}
		resetCostumeIndex = costumeIndex;
		
		
		// With the photo listener removed, the shared gesture fields serve only the costume while
		// this mode is active.
		ivPic.setOnTouchListener(null);
		suitPic.setOnTouchListener(new OnTouchListenerForCostume());
	}

	/**
	 * Returns the photo to the rotate-mode snapshot and the ruler to its centred position.
	 */
	public void onReset(View v){
		matrix.set(resetMatrix);
		ivPic.setImageMatrix(matrix);
		
		BitmapDrawable bd = (BitmapDrawable)rulerPic.getDrawable();
		if(bd != null) { 
            rulerMatrix.set(rulerResetMatrix);
            rulerPic.setImageMatrix(rulerMatrix);
		}
	}

	/**
	 * Turns the photo a quarter turn clockwise around the centre of ivPic's bounds, taken in its
	 * parent's coordinates.
	 */
	public void onRotate90(View v){
		int centerX = (ivPic.getLeft() + ivPic.getRight())/2;
		int centerY = (ivPic.getTop() + ivPic.getBottom())/2;
		
		matrix.postRotate(90, centerX, centerY);
		ivPic.setImageMatrix(matrix);
	}
	
	/**
	 * Switches photo gestures to drag and pinch-zoom.
	 */
	public void OnMovePic(View v){
		mode = MOVE;
	}
	
	public void OnRotatePic(View v){
		mode = ROTATE;
	}
	
	/**
	 * Toggles the reference drawing and redraws the frame and the preview icon.
	 */
	public void onPreviewPhoto(View v){
		if (!showRef)
			showRef = true;
		else
			showRef = false;
		
		
		ChooseRefOnclick(refIndex);
	}

//distance between the 2 fingers, for zoom
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	//calculate the mid point 
	private void midPoint(PointF point, MotionEvent event) {
		// Writes the halfway point of the first two pointers into the given point, so no new
		// object is made per event.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Angle of the touch around the centre of ivPic's bounds, in degrees from 0 to 360. Screen y
	 * grows downward, so angles grow clockwise, matching postRotate. A touch exactly on the centre
	 * gives 0/0, so the result is NaN.
	 */
	private double getAngle(double xTouch, double yTouch){
		
		int centerX = (ivPic.getLeft() + ivPic.getRight())/2;
		int centerY = (ivPic.getTop() + ivPic.getBottom())/2;		
		
		double x = xTouch - centerX; 
	    double y = yTouch - centerY;
	    
	    double result = 0;
	    
	    // asin only covers -90 to 90, so the quadrant picks the branch: x=1,y=1 gives 45; x=-1,y=1
	    // gives 180-45=135; x=-1,y=-1 gives 180+45=225; x=1,y=-1 gives 360-45=315.
	    switch (getQuadrant(x, y)) {
	    case 1:
	        result = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;        
	        break;
	    case 2:
	    case 3:
	        result = 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	        break;
	    case 4:
	        result = 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	        break;
	    }
	    return result;
	}

	/**
	 * Zero counts as positive, so points on the axes go to quadrants 1, 2 or 4.
	 */
	private static int getQuadrant(double x, double y) {

		if (x >= 0) {
			if (y >= 0)
				return 1;
			else
				return 4;
		} else {
			if (y >= 0)
				return 2;
			else
				return 3;
		}
	}
	
	
	/**
	 * Writes the bytes to a timestamped file in an IDPhoto folder under the public Pictures
	 * directory, asks the media scanner to index it, shows a custom toast and returns the file's
	 * path.
	 */
	public String saveToSDCard(byte[] data) throws IOException {  
		String filename;  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());  
		Date curDate = new Date(System.currentTimeMillis());  
		String timestamp = formatter.format(curDate);  
		// The name has one-second resolution, so two saves in the same second use the same name
		// and the second replaces the first.
		filename = timestamp + ".jpg";  
  
		File fileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/IDPhoto/");        
		// mkdir creates only the last folder level; a failed open below surfaces as the
		// IOException the caller handles.
		if (!fileFolder.exists()) { 
			fileFolder.mkdir(); 
	
		}  
		File jpgFile = new File(fileFolder, filename);  
		if (jpgFile.exists()) { 
			jpgFile.delete(); 
		}  

		FileOutputStream outputStream = new FileOutputStream(jpgFile);   
		// The stream is closed even if the write throws, and the exception still reaches the
		// caller.
		try {
			outputStream.write(data); 	
		} finally {
			outputStream.close();   
		}
		
		// The broadcast makes the new file visible to gallery apps.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(jpgFile);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
		
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.save,  
		                               findViewById(R.id.save_root));
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);// set custom view
		toast.show();
		return jpgFile.getPath();
	}
	
	/**
	 * Drives the photo's matrix from touches: a drag or pinch rebuilds it from savedMatrix each
	 * move, and rotation adds each step's angle change to it. After every event it pushes both the
	 * photo and ruler matrices to their views.
	 */
	private class OnTouchListenerForAngle implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
		  switch (event.getAction() & MotionEvent.ACTION_MASK) {
	       // FIRST TOUCH
	       case MotionEvent.ACTION_DOWN:  
	    	   // Snapshot that each move rebuilds from, so the matrix reflects the whole gesture
	    	   // since touch-down.
	    	   savedMatrix.set(matrix);
	           start.set(event.getX(), event.getY());  
	           
	           if (mode == MOVE){
	        	   moveStatus = MOVE_DRAG;
	           }
	           else if (mode == ROTATE){
	        	   degree = getAngle(event.getX(),event.getY());
	           }
	          
	            break;  
	            
	       // PRIMARY POINTER UP
	        case MotionEvent.ACTION_UP:
	            v.performClick();
	            break;
	            
	       // NON-PRIMARY POINTER UP
	        case MotionEvent.ACTION_POINTER_UP:
	            // Nothing have to do
	            break;           
	            
	           
	       // SECOND TOUCH
	        case MotionEvent.ACTION_POINTER_DOWN:  
	        	// Zoom is tracked only for exactly two fingers, and only once they are more than
	        	// 10 px apart, which keeps the scale ratio away from dividing by a tiny spacing.
	        	if(event.getPointerCount() != 2)
	        		break;
	        	oldDistance = spacing(event);  
	            if (oldDistance > 10f) {  
	                savedMatrix.set(matrix);  
	                midPoint(mid, event);  
	                moveStatus = MOVE_ZOOM; 
	            }
	             
	            break;  
	            
	       // MOVE
	        case MotionEvent.ACTION_MOVE: 
	        	
	        	if (mode == MOVE){
		        	if (moveStatus == MOVE_DRAG){
		        		// Rebuilding from the snapshot means dx and dy are the total offset since
		        		// touch-down, not the last step.
		        		matrix.set(savedMatrix);
		        		 float dx = event.getX() - start.x; 
		                 float dy = event.getY() - start.y; 
		                 matrix.postTranslate(dx, dy);
		        		
		        	}
		        	else if (moveStatus == MOVE_ZOOM){
		        		// After one finger of a pinch lifts, moveStatus stays MOVE_ZOOM, so
		        		// single-finger moves do nothing until the next touch-down.
		        		if(event.getPointerCount() != 2)
		        			break;
		        		
		        		float newDistance = spacing(event);  
		        		
		                if (newDistance > 10f) {  
		                    matrix.set(savedMatrix); 
		                    float scale = newDistance / oldDistance; 
		                    matrix.postScale(scale, scale, mid.x, mid.y); 
		                }  

		        	}
	        	}
	            else if (mode == ROTATE){  
	            	newRotateDegree = getAngle(event.getX(),event.getY());
	            	int centerX = (ivPic.getLeft() + ivPic.getRight())/2;
					int centerY = (ivPic.getTop() + ivPic.getBottom())/2;
	            	// Angle change since the previous move event. degree is updated below so the
	            	// rotation accumulates step by step, and the ruler slides the opposite way by
	            	// the same angle converted to pixels. Crossing the positive x axis wraps the
	            	// angle between 0 and 360, so the change is taken the short way round.
	            	float offsetDegree = (float)(newRotateDegree - degree);
	            	if (offsetDegree > 180)
	            		offsetDegree -= 360;
	            	else if (offsetDegree < -180)
	            		offsetDegree += 360;
	            	matrix.postRotate(offsetDegree, centerX, centerY);	
	            	degree = newRotateDegree;
	            	
	            	rulerMatrix.postTranslate(-offsetDegree * pixelsPerDegree, 0);//this is the number to move
	            }	            
	            break;  
	            
	    } 
	    
	    // Runs for every event type, including ones the switch ignores.
	    ivPic.setImageMatrix(matrix);
		rulerPic.setImageMatrix(rulerMatrix);
		
		return true;
		}
	}

	/**
	 * Same drag and pinch scheme as the photo listener, applied to costumeMatrix with its own
	 * snapshot. It shares start, mid, oldDistance and moveStatus with the photo listener.
	 */
	private class OnTouchListenerForCostume implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
		  switch (event.getAction() & MotionEvent.ACTION_MASK) {
	       // FIRST TOUCH
	       case MotionEvent.ACTION_DOWN: 
		    	   Log.i("touch", "Down event");
		    	   savedMatrixForCostume.set(costumeMatrix);
		           start.set(event.getX(), event.getY()); 
		           
		           // Only move mode moves the costume; in rotate mode its moves are ignored.
		           if (mode == MOVE)
		        	   moveStatus = MOVE_DRAG;
	        	
	            break;  
	            
	       // PRIMARY POINTER UP
	        case MotionEvent.ACTION_UP:
	        	Log.i("touch", "Up event");
	        	v.performClick();
	        // ACTION_UP falls through to here, so it also logs the pointer-up message.
	        case MotionEvent.ACTION_POINTER_UP:
	            // Nothing have to do
	        	Log.i("touch", "Pointer Up event");
	            break;           
	            
	           
	       // SECOND TOUCH
	        case MotionEvent.ACTION_POINTER_DOWN: 
	        	Log.i("touch", "Pointer Down event");
	        	if(event.getPointerCount() != 2)
	        		break;
	        	oldDistance = spacing(event);  
	            if (oldDistance > 10f) {  
	            	savedMatrixForCostume.set(costumeMatrix);
	                midPoint(mid, event);  
	                moveStatus = MOVE_ZOOM; 
	            }
	             
	            break;  
	            
	       // MOVE
	        case MotionEvent.ACTION_MOVE: 
	        	Log.i("touch", "Move event");
	        	if (mode == MOVE){
		        	if (moveStatus == MOVE_DRAG){
		        		costumeMatrix.set(savedMatrixForCostume);
		        		 float dx = event.getX() - start.x; 
		                 float dy = event.getY() - start.y; 
		                 costumeMatrix.postTranslate(dx, dy);
		        		
		        	}
		        	else if (moveStatus == MOVE_ZOOM){
		        		if(event.getPointerCount() != 2)
		        			break;
		        		
		        		float newDistance = spacing(event);  
		        		
		                if (newDistance > 10f) {  
		                	costumeMatrix.set(savedMatrixForCostume); 
		                    float scale = newDistance / oldDistance; 
		                    costumeMatrix.postScale(scale, scale, mid.x, mid.y); 
		                }  

		        	}
	        	}
	            break;  
	        
	    }  
	    
	    suitPic.setImageMatrix(costumeMatrix);
	    
		return true;
		}
	}
	
	/**
	 * Dragging the ruler slides it and rotates the photo in step, then pushes both matrices to
	 * their views after each event.
	 */
	private class OnTouchListenerForRuler implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
		  switch (event.getAction() & MotionEvent.ACTION_MASK) {
	       // FIRST TOUCH
	       case MotionEvent.ACTION_DOWN:    
	    	   // Both x values start at the touch-down position.
	    	   savedMatrixForRuler.set(rulerMatrix);
	    	   XRulerForRotate = event.getX();
	    	   XRuler = event.getX();
	    	   break;
	    	
	    	
	       // PRIMARY POINTER UP
	        case MotionEvent.ACTION_UP:
	        	v.performClick();
	            break;
	    			            
	       // MOVE
	        case MotionEvent.ACTION_MOVE: 
	        	
	        	// The ruler is rebuilt from the snapshot each move, so its shift is the total drag
	        	// since touch-down.
	        	rulerMatrix.set(savedMatrixForRuler);
        		float dx = event.getX() - XRuler; 
                rulerMatrix.postTranslate(dx, 0);

                // This is the inverse of the mapping in OnTouchListenerForAngle: a drag of dx
                // pixels rotates the photo by -dx/pixelsPerDegree degrees, so ruler and photo stay
                // in step whichever one is dragged. XRulerForRotate advances on every move, so
                // rotation is applied in increments. The ruler itself is rebuilt from
                // savedMatrixForRuler and the fixed XRuler.
                float dxForRotate = event.getX() - XRulerForRotate; 
                float offsetDegree = dxForRotate/pixelsPerDegree;
                
                int centerX = (ivPic.getLeft() + ivPic.getRight())/2;
				int centerY = (ivPic.getTop() + ivPic.getBottom())/2;
				
                matrix.postRotate(-offsetDegree, centerX, centerY);
                XRulerForRotate = event.getX();
	            
	            break;  
	            
	    } 
	    
	    ivPic.setImageMatrix(matrix);
		rulerPic.setImageMatrix(rulerMatrix);
		
		return true;
		}
	}
	
	/**
	 * Builds the printable image: the photo and any visible costume are drawn with their current
	 * matrices onto a bitmap the shape of the frame window. The bitmap is stored with Data, saved
	 * to a file and handed to PrintActivity by path.
	 */
	public void onEditDone(View v) {
		Toast.makeText(this, R.string.processing, Toast.LENGTH_SHORT).show();

		// get bitmap
		Bitmap sourceBitmap = ((BitmapDrawable) ivPic.getDrawable()).getBitmap();
		Bitmap suitBitmap = null;
		// The costume is included only while its overlay is visible and has a bitmap.
		if (suitPic.getVisibility() == View.VISIBLE) {
			BitmapDrawable drawable = (BitmapDrawable) suitPic.getDrawable();
			if (drawable != null)
				suitBitmap = drawable.getBitmap();
		}
		Log.i("WH", "Width:" + sourceBitmap.getWidth() + ", Height:"
				+ sourceBitmap.getHeight());
		Log.i("WH", "Width:" + refPic.getWidth() + ", Height:"
				+ refPic.getHeight());
		Log.i("WH", "Width:" + ivPic.getWidth() + ", Height:"
				+ ivPic.getHeight());
		Log.i("WH", "Width:" + suitPic.getWidth() + ", Height:"
				+ suitPic.getHeight());

		// cropbitmap init
		float minscale = Math.min(refPic.getHeight() / (float)refheight, refPic.getWidth() / (float)refwidth);
		float cropImagewidth = refwidth* minscale;
		float cropImageheight = refheight * minscale;
		
		Log.i("WH", "Width:" + cropImagewidth + ", Height:" + cropImageheight);
		
		// Sizes are truncated to whole pixels.
		Bitmap cropbitmap = Bitmap.createBitmap((int)cropImagewidth, (int)cropImageheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropbitmap);
		// Scales the frame window up to the crop's size and shifts the canvas to that window,
		// which drawRefPic centres on the view. The save after it lets restore() drop the photo
		// matrix while keeping this scale and shift for the costume.
		canvas.scale(minscale, minscale);
		canvas.translate(-(ivPic.getWidth() - refwidth)/2, -(ivPic.getHeight() - refheight)/2);
		canvas.save();
		
		// draw the first image
		canvas.concat(matrix);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		canvas.restore();

		// draw the second image
		if (suitBitmap != null) {
			// The costume is drawn in the same scaled and shifted window space, under its own
			// matrix.
			canvas.concat(costumeMatrix);
			canvas.drawBitmap(suitBitmap, 0, 0, null);
		}

		// The crop is stored with Data before the save, so it is kept even if saving fails.
		Data.setCropBitmap(cropbitmap);
		// Bitmap转换为byte型数组
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		cropbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		// byte型数组存储成文件
		try {
			// On success the print screen receives the saved path under "image_for_print"; on
			// failure the user sees the exception's message and stays here.
			String imagePath  = saveToSDCard(byteArray);
			Intent intent = new Intent(this, PrintActivity.class);
			intent.putExtra("image_for_print",imagePath);
			
			startActivity(intent);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.save_failed, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Closes the editor and returns to the previous screen.
	 */
	public void onGoBack(View view){
		finish();
	}
}
