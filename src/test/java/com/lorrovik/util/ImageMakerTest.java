package com.lorrovik.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageMakerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BufferedImage image(int width, int height, int type, Color color) {
		BufferedImage img = new BufferedImage(width, height, type);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return img;
	}

	private File png(String name, int width, int height, int type) throws Exception {
		File file = new File(tmp.getRoot(), name);
		ImageIO.write(image(width, height, type, Color.BLUE), "png", file);
		return file;
	}

	/** Reads a written file back as JPEG and gives its width x height. */
	private static String jpegSize(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xD8, bytes[1] & 0xFF);
		BufferedImage img = ImageIO.read(file);
		return img.getWidth() + "x" + img.getHeight();
	}

	@Test
	public void scalesDownSmoothAndUpBilinear() {
		BufferedImage small = ImageMaker.scaleImageObject(image(40, 20, BufferedImage.TYPE_INT_RGB, Color.RED), 10, 5);
		assertEquals(10, small.getWidth());
		assertEquals(5, small.getHeight());
		assertEquals(0xFF0000, small.getRGB(5, 2) & 0xFFFFFF);

		BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		src.setRGB(1, 0, 0xC8C8C8);
		BufferedImage big = ImageMaker.scaleImageObject(src, 4, 1);
		assertEquals(0x646464, big.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0xC8C8C8, big.getRGB(3, 0) & 0xFFFFFF);
	}

	@Test
	public void scalesToFitKeepingRatio() throws Exception {
		File out = new File(tmp.getRoot(), "wide.jpg");
		assertTrue(ImageMaker.ImageScaleFastByZoom(png("wide.png", 400, 200, BufferedImage.TYPE_INT_RGB), out, 100, 100));
		assertEquals("100x50", jpegSize(out));

		File tall = new File(tmp.getRoot(), "tall.jpg");
		try (FileInputStream in = new FileInputStream(png("tall.png", 50, 200, BufferedImage.TYPE_INT_RGB))) {
			assertTrue(ImageMaker.ImageScaleFastByZoom(in, tall, 100, 100));
		}
		assertEquals("25x100", jpegSize(tall));

		assertFalse(ImageMaker.ImageScaleFastByZoom(new File(tmp.getRoot(), "missing.png"), out, 100, 100));
		assertFalse(ImageMaker.ImageScaleFastByZoom(new ByteArrayInputStream("no image".getBytes()), out, 100, 100));
	}

	@Test
	public void scalesToGivenSize() throws Exception {
		png("src.png", 60, 40, BufferedImage.TYPE_INT_RGB);
		String dir = tmp.getRoot().getPath() + File.separator;
		assertTrue(ImageMaker.ImageScaleFast(dir, dir, "src.png", "out.jpg", 30, 0));
		assertEquals("30x40", jpegSize(new File(dir + "out.jpg")));
		assertFalse(ImageMaker.ImageScaleFast(dir, dir, "missing.png", "out2.jpg", 30, 0));
	}

	@Test
	public void savesFromUrl() throws Exception {
		File src = png("alpha.png", 30, 20, BufferedImage.TYPE_INT_ARGB);
		String url = src.toURI().toURL().toString();

		File saved = ImageMaker.saveImg(url, new File(tmp.getRoot(), "saved.jpg").getPath());
		assertEquals("30x20", jpegSize(saved));

		File copy = new File(tmp.getRoot(), "copy.png");
		ImageMaker.saveImg2(url, copy.getPath());
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

		assertEquals(30, ImageMaker.bufDownloadImg(url).getWidth());
	}

	@Test
	public void drawsWatermarkBottomRight() {
		ImageMaker.IMG_MAX_SIZE = 100;
		ImageMaker.IMG_WATERMARK = image(10, 10, BufferedImage.TYPE_INT_RGB, Color.RED);
		ImageMaker.IMG_WATERMARK_WIDTH = 10;
		ImageMaker.IMG_WATERMARK_HEIGHT = 10;
		BufferedImage gray = image(400, 200, BufferedImage.TYPE_INT_RGB, Color.GRAY);

		BufferedImage plain = ImageMaker.bufDrawWaterMarkPic(gray, null);
		assertEquals(100, plain.getWidth());
		assertEquals(50, plain.getHeight());
		assertEquals(0xFF0000, plain.getRGB(95, 45) & 0xFFFFFF);
		assertEquals(Color.GRAY.getRGB(), plain.getRGB(85, 45));

		BufferedImage text = ImageMaker.bufDrawWaterMarkPic(gray, "ab");
		assertTrue((text.getRGB(2, 45) & 0xFF) > 180);
		assertEquals(Color.GRAY.getRGB(), text.getRGB(2, 10));
		boolean dark = false;
		for (int x = 70; x < 90; x++) {
			for (int y = 32; y < 48; y++) {
				dark |= (text.getRGB(x, y) & 0xFF) < 60;
			}
		}
		assertTrue("text drawn", dark);
	}

	@Test
	public void savesBufferedImageAsJpeg() throws Exception {
		File out = new File(tmp.getRoot(), "a/b/out.jpg");
		assertTrue(ImageMaker.bufSaveImage(image(12, 8, BufferedImage.TYPE_INT_RGB, Color.GREEN), out.getPath()));
		assertEquals("12x8", jpegSize(out));
		assertFalse(ImageMaker.bufSaveImage(image(12, 8, BufferedImage.TYPE_INT_RGB, Color.GREEN), "noparent.jpg"));
	}
}
