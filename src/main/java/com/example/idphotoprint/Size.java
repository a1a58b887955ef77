/*
 * Holds two float dimensions; toString joins them with an x, so Size(25, 35) prints as 25.0x35.0.
 */
package com.example.idphotoprint;

/** A width and a height in millimetres. */
public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
