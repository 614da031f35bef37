/*
 * Stand-in for the retired JDK JPEG codec API (dropped in Java 7): the encoding quality that
 * JPEGImageEncoder hands to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	/**
	 * 0 to 1; null keeps the writer's default.
	 */
	Float quality;

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
