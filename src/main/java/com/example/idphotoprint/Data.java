/*
 * Keeps the state the screens pass to each other in static fields: the picked photo, the index of
 * the chosen ID-photo size and the cropped picture. MainActivity stores the photo here before it
 * opens the edit screen. The fields keep their values for the whole process, so whatever set them
 * last is what every later screen reads.
 */
package com.example.idphotoprint;

import android.graphics.Bitmap;

/**
 * What the screens hand each other: the picked photo, the chosen ID-photo size and the crop.
 */
public class Data {
	// Standard ID-photo sizes in millimetres, width before height, in the order of
	// @array/photoSizes.
	private static final Size[] PHOTO_SIZES = {
			new Size(25, 35),  // 1 inch
			new Size(22, 32),  // small 1 inch
			new Size(33, 48),  // large 1 inch
			new Size(35, 45),  // small 2 inch
			new Size(35, 49),  // 2 inch
			new Size(51, 51)}; // US visa
	private static int refIndex = 0;
	private static Bitmap jpgBitmap;
	private static Bitmap cropBitmap;

	public static int getRefIndex() {
		return refIndex;
	}

	public static void setRefIndex(int index) {
		refIndex = index;
	}

	/**
	 * setRefIndex accepts any int, but only 0 to 5 index PHOTO_SIZES; any other value makes this
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static Size getPhotoSize() {
		return PHOTO_SIZES[refIndex];
	}

	public static Bitmap getjpgBitmap() {
		return jpgBitmap;
	}

	public static void setjpgBitmap(Bitmap bitmap) {
		jpgBitmap = bitmap;
	}

	public static Bitmap getCropBitmap() {
		return cropBitmap;
	}

	public static void setCropBitmap(Bitmap bitmap) {
		cropBitmap = bitmap;
	}
}
