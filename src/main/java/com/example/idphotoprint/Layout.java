/*
 * Plain mutable holder with no checks, so rows and cols may be any int, zero included.
 */
package com.example.idphotoprint;

/** A grid of photos on the paper, and whether the photos stand upright on it. */
public class Layout {
	public int rows;
	public int cols;
	public boolean isPortrait;

	public Layout(int rows, int cols, boolean isPortrait) {
		this.rows = rows;
		this.cols = cols;
		this.isPortrait = isPortrait;
	}
}
