/*
 * Stand-in for the retired JDK JPEG codec API (dropped in Java 7): only what ImageMaker calls.
 * The encoder writes real JPEG data through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
