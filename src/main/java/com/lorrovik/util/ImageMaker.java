/*
 * Resizes, sharpens, watermarks and saves images, and fetches images from URLs. scaleImageObject
 * is the shared resizer. The two zoom methods and ImageScaleFast each pick a target size, resize
 * through it, run a 3x3 sharpening convolution and write a JPEG. bufDrawWaterMarkPic also resizes
 * through it before drawing its overlay. Watermarking reads the public static fields, so they must
 * be set before it is called. The scale and save methods report failure by returning false, the
 * watermark method returns null, and the download methods pass exceptions on to the caller.
 */
package com.lorrovik.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * 图片处理工具类
 * 
 */

public class ImageMaker {
	
	/**
	 * Shared settings read only by bufDrawWaterMarkPic: the overlay image, its width and height
	 * (used both to place it at the bottom-right corner and as the minimum scaled size that
	 * receives it), and the cap on the longer side. Nothing in this class assigns them.
	 */
	public static BufferedImage IMG_WATERMARK;
	public static int IMG_WATERMARK_WIDTH;
	public static int IMG_WATERMARK_HEIGHT;
	public static int IMG_MAX_SIZE;
	
	/**
	 * 图片缩放
	 * 
	 * @param orignImg
	 * @param scaleWidth
	 * @param scaleHeight
	 * @return
	 */
	public static BufferedImage scaleImageObject(BufferedImage orignImg, int scaleWidth, int scaleHeight) {

		// 原图大小与缩放比例
		int orignImgWidth = orignImg.getWidth();
		int orignImgHeight = orignImg.getHeight();
		// Xp and Yp are source pixels per target pixel, so a value above 1 means that axis is
		// shrinking. Example: scaling 100 wide to 200 wide gives Xp 0.5.
		float Xp = (float) orignImgWidth / scaleWidth;
		float Yp = (float) orignImgHeight / scaleHeight;

		BufferedImage scaledImg = new BufferedImage(scaleWidth, scaleHeight, BufferedImage.TYPE_INT_RGB);
		// When either axis shrinks, the work is handed to getScaledInstance with SCALE_SMOOTH.
		// Otherwise each target pixel is interpolated by hand from the four nearest source pixels.
		if (Xp > 1 || Yp > 1) {
			Graphics2D graphics2D = scaledImg.createGraphics();
			Image image = orignImg.getScaledInstance(scaleWidth, scaleHeight, Image.SCALE_SMOOTH);
			graphics2D.drawImage(image, 0, 0, null);
			graphics2D.dispose();
			if (null != image) {
				image.flush();
			}
		} else {

			// 缩放图片（双线性插值）
			for (int y = 0; y < scaleHeight; y++) {
				// Maps target row y back into the source. With Yp 0.5 and y 3, YT is 1.5, so YI is
				// 1 and YD is 0.5.
				Float YT = Yp * y;
				// 取得整数部分
				int YI = YT.intValue();
				// 取得小数部分
				float YD = YT - YI;
				int YIPlus = YI + 1;
				// Clamps the lower neighbour to the last row so the final target rows never read
				// past the source. There YIPlus equals YI, and both rows carry the same pixel.
				if (YIPlus >= orignImgHeight) {
					YIPlus = orignImgHeight - 1;
				}
				for (int x = 0; x < scaleWidth; x++) {
					Float XT = Xp * x;
					// 取得整数部分
					int XI = XT.intValue();
					// 取得小数部分
					float XD = XT - XI;
					int XIPlus = XI + 1;
					// Same clamp for the right-hand neighbour at the last column.
					if (XIPlus >= orignImgWidth) {
						XIPlus = orignImgWidth - 1;
					}
					// Bilinear weights that sum to 1. rgb1 at (XI,YI) gets (1-XD)(1-YD), rgb2 to
					// its right gets XD(1-YD), rgb3 below gets YD(1-XD), and rgb4 on the diagonal
					// gets XD*YD. With XD and YD both 0.5, each gets 0.25. With both 0 only rgb1
					// counts, so equal sizes copy pixels exactly.
					float mul_D = XD * YD;
					float mul_YDS = XD * (1 - YD);
					float mul_XDS = YD * (1 - XD);
					float mul_XYDS = (1 - XD) * (1 - YD);
					Integer rgb1 = orignImg.getRGB(XI, YI);
					Integer rgb2 = orignImg.getRGB(XIPlus, YI);
					Integer rgb3 = orignImg.getRGB(XI, YIPlus);
					Integer rgb4 = orignImg.getRGB(XIPlus, YIPlus);
					// 取出RGB值
					int rr = (int) ((mul_D * ((rgb4 & 0x00ff0000) >> 16)) + (mul_YDS * ((rgb2 & 0x00ff0000) >> 16)) + (mul_XDS * ((rgb3 & 0x00ff0000) >> 16)) + (mul_XYDS * ((rgb1 & 0x00ff0000) >> 16)));
					int rg = (int) ((mul_D * ((rgb4 & 0x0000ff00) >> 8)) + (mul_YDS * ((rgb2 & 0x0000ff00) >> 8)) + (mul_XDS * ((rgb3 & 0x0000ff00) >> 8)) + (mul_XYDS * ((rgb1 & 0x0000ff00) >> 8)));
					int rb = (int) ((mul_D * (rgb4 & 0x000000ff)) + (mul_YDS * (rgb2 & 0x000000ff)) + (mul_XDS * (rgb3 & 0x000000ff)) + (mul_XYDS * (rgb1 & 0x000000ff)));
					// Each channel is masked, shifted, blended and truncated to int, then repacked
					// here as red*65536 + green*256 + blue. Any alpha is dropped, since the target
					// is TYPE_INT_RGB.
					scaledImg.setRGB(x, y, rb + (rg * 256) + (rr * 256 * 256));
				}
			}
		}
		return scaledImg;
	}
	
	/**
	 * 按最大宽高等比缩放图片并保存文件
	 * 
	 * @param sourceFile
	 * @param outFile
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static boolean ImageScaleFastByZoom(File sourceFile, File outFile, int maxWidth, int maxHeight) {

		// Opens the file, delegates to the stream overload and closes the stream afterwards. A
		// null or missing file returns false without trying.
		if (null != sourceFile && sourceFile.exists()) {
			boolean flag = false;
			FileInputStream srcImgFis = null;
			try {
				srcImgFis = new FileInputStream(sourceFile);
				flag = ImageScaleFastByZoom(srcImgFis, outFile, maxWidth, maxHeight);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				flag = false;
			} finally {
				if (null != srcImgFis) {
					try {
						srcImgFis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					srcImgFis = null;
				}
			}
			return flag;
		}
		return false;
	}

	/**
	 * 按最大宽高等比缩放图片并保存文件
	 * 
	 * @param srcFileIs
	 * @param outFile
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static boolean ImageScaleFastByZoom(InputStream srcFileIs, File outFile, int maxWidth, int maxHeight) {
		boolean flag = false;
		FileOutputStream dstImgFos = null;
		BufferedImage orignImg = null;
		BufferedImage scaleImg = null;
		int scaleImgWidth = 0, scaleImgHeight = 0;
		try {
			// ImageIO.read returns null for an unrecognised format. The following getWidth then
			// throws, and the catch-all turns that into false.
			orignImg = ImageIO.read(srcFileIs);
			// 取得图片大小
			int orignImgWidth = orignImg.getWidth(null);
			int orignImgHeight = orignImg.getHeight(null);

			scaleImgWidth = orignImgWidth;
			scaleImgHeight = orignImgHeight;

			// 若图片宽或高大于限定大小时，按比例缩放图片
			if ((float) orignImgWidth / maxWidth > (float) orignImgHeight / maxHeight) {
				if (orignImgWidth > maxWidth) {
					scaleImgWidth = maxWidth;
					// Math.max keeps a very thin image from rounding down to zero pixels, which
					// BufferedImage would reject.
					scaleImgHeight = Math.max(1, (int) (orignImgHeight * (maxWidth / (float) orignImgWidth)));
				}
			} else {
				if (orignImgHeight > maxHeight) {
					scaleImgHeight = maxHeight;
					scaleImgWidth = Math.max(1, (int) (orignImgWidth * (maxHeight / (float) orignImgHeight)));
				}
			}
			// 图片缩放
			scaleImg = scaleImageObject(orignImg, scaleImgWidth, scaleImgHeight);
			// 分辨率锐化滤镜
			float[] filterData = new float[] { -0.125f, -0.125f, -0.125f, -0.125f, 2, -0.125f, -0.125f, -0.125f, -0.125f };
			Kernel kernel = new Kernel(3, 3, filterData);
			ConvolveOp convolveOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
			scaleImg = convolveOp.filter(scaleImg, null);

			// 保存Image
			dstImgFos = new FileOutputStream(outFile);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(dstImgFos);
			encoder.encode(scaleImg);
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			try {
				if (null != orignImg) {
					orignImg.flush();
				}
				if (null != scaleImg) {
					scaleImg.flush();
				}
				if (null != dstImgFos) {
					dstImgFos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 利用缩放接口为图片文件执行缩放操作
	 * 
	 * @param orignImgPath
	 *            原图路径
	 * @param outImgPath
	 *            末图路径
	 * @param orignImgName
	 *            原图文件名
	 * @param outImgName
	 *            末图文件名
	 * @param scaleWidth
	 *            缩放后宽度
	 * @param scaleHeight
	 *            缩放后高度
	 * @return
	 */
	public static boolean ImageScaleFast(String orignImgPath, String outImgPath, String orignImgName, String outImgName, int scaleWidth, int scaleHeight) {

		boolean flag = false;
		BufferedImage orignImg = null;
		FileOutputStream outImgFos = null;
		BufferedImage scaleImg = null;
		try {
			// Paths are joined by plain concatenation, so orignImgPath and outImgPath need their
			// trailing separator.
			orignImg = ImageIO.read(new File(orignImgPath + orignImgName));
			// 取得图片大小
			if (scaleWidth == 0) {
				scaleWidth = orignImg.getWidth(null);
			}
			if (scaleHeight == 0) {
				scaleHeight = orignImg.getHeight(null);
			}

			// 缩放
			scaleImg = scaleImageObject(orignImg, scaleWidth, scaleHeight);
			// 分辨率锐化滤镜
			float[] filterData = new float[] { -0.125f, -0.125f, -0.125f, -0.125f, 2, -0.125f, -0.125f, -0.125f, -0.125f };
			Kernel kernel = new Kernel(3, 3, filterData);
			ConvolveOp convolveOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
			scaleImg = convolveOp.filter(scaleImg, null);

			// 保存Image
			outImgFos = new FileOutputStream(outImgPath + outImgName);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outImgFos);
			encoder.encode(scaleImg);
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			try {
				if (null != orignImg) {
					orignImg.flush();
				}
				if (null != scaleImg) {
					scaleImg.flush();
				}
				if (null != outImgFos) {
					outImgFos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 利用URL直接下载图片文件
	 * 
	 * @param imageUrl
	 *            图片URL
	 * @param imageName
	 *            图片文件名(保存路径)
	 * @throws Exception
	 */
	public static File saveImg(String imageUrl, String imageName) throws Exception {
		BufferedImage img = null;
		FileOutputStream imgOut = null;
		File file = null;
		JPEGImageEncoder encoder = null;
		try {
			URL url = new URL(imageUrl);
			// Decodes the remote image, then re-encodes it as JPEG at quality 0.7. When no reader
			// recognises the data, no file is written and null is returned.
			img = ImageIO.read(url);
			if (null != img) {
				imgOut = new FileOutputStream(imageName);
				encoder = JPEGCodec.createJPEGEncoder(imgOut);
				JPEGEncodeParam jep = encoder.getDefaultJPEGEncodeParam(img);
				jep.setQuality(0.7f, true);
				encoder.setJPEGEncodeParam(jep);
				encoder.encode(img);
				imgOut.close();
				img.flush();
				file = new File(imageName);
			}
		} catch (Exception e) {
			// Unlike the scaling methods, failures reach the caller, after the finally block has
			// closed the output stream.
			throw e;
		} finally {
			if (null != img) {
				img.flush();
			}
			if (null != imgOut) {
				try {
					imgOut.close();
				} catch (Exception e) {
				}
			}
			encoder = null;
			img = null;
			imgOut = null;
		}
		return file;
	}

	/**
	 * 利用URL下载图片文件
	 * 
	 * @param url
	 *            图片URL
	 * @param path
	 *            图片文件名
	 * @throws Exception
	 */
	public static void saveImg2(String url, String path) throws Exception {
		InputStream is = null;
		OutputStream os = null;
		try {
			URL imageUrl = new URL(url);
			is = new BufferedInputStream(imageUrl.openStream());
			// Copies the raw bytes in 2048-byte chunks without decoding, so the file keeps the
			// server's original format. read returns -1 at end of stream, which ends the loop.
			byte[] bytes = new byte[2048];
			int numRead = 0;
			os = new FileOutputStream(new File(path));
			while ((numRead = is.read(bytes)) > 0) {
				os.write(bytes, 0, numRead);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				is.close();
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 利用URL下载图片文件
	 * 
	 * @param imageUrl
	 *            图片URL
	 * @throws Exception
	 */
	public static BufferedImage bufDownloadImg(String imageUrl) throws Exception {
		BufferedImage img = null;
		try {
			// Returns null rather than throwing when the data is not a recognised image format.
			img = ImageIO.read(new URL(imageUrl));
		} catch (Exception e) {
			throw e;
		}
		return img;
	}

	/**
	 * 为图片添加水印操作
	 * 
	 * @param img
	 *            原图
	 * @param watermark
	 *            文字水印内容
	 * @return
	 */
	public static BufferedImage bufDrawWaterMarkPic(BufferedImage img, String watermark) {
		BufferedImage scaleImg = null;
		Graphics2D g = null;
		int img_width = img.getWidth(null);
		int img_height = img.getHeight(null);
		int scaleImgWidth = img_width;
		int scaleImgHeight = img_height;
		try {
			// 缩放
			if (img_width > img_height) {
				if (img_width > IMG_MAX_SIZE) {
					scaleImgWidth = IMG_MAX_SIZE;
					scaleImgHeight = Math.max(1, (int) (((float) img_height / img_width) * IMG_MAX_SIZE));
				}
			} else {
				if (img_height > IMG_MAX_SIZE) {
					scaleImgWidth = Math.max(1, (int) (((float) img_width / img_height) * IMG_MAX_SIZE));
					scaleImgHeight = IMG_MAX_SIZE;
				}
			}

			scaleImg = scaleImageObject(img, scaleImgWidth, scaleImgHeight);

			// Drawing goes onto the freshly scaled copy, so the caller's image is not painted on.
			g = (Graphics2D) scaleImg.getGraphics();
			// 加水印
			if (scaleImgWidth >= IMG_WATERMARK_WIDTH && scaleImgHeight >= IMG_WATERMARK_HEIGHT) {
				int x = (scaleImgWidth - IMG_WATERMARK_WIDTH);
				int y = (scaleImgHeight - IMG_WATERMARK_HEIGHT);
				g.drawImage(IMG_WATERMARK, x, y, null);
			}

			if (null != watermark && watermark.trim().length() > 0) {
				// 设置半透明白色
				g.setPaint(new Color(255, 255, 255, 150));
				// 文字水印高度
				int textWatermarkHeight = 20;
				// 填充矩形
				g.fillRect(0, (scaleImgHeight - textWatermarkHeight), img_width, textWatermarkHeight);
				// 设置字体与黑色
				g.setFont(new Font("宋体", Font.PLAIN, 12));
				g.setColor(Color.BLACK);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				// 控制文字根据文字长短，置于图片右下角
				g.drawString(watermark, (scaleImgWidth - (watermark.length() * 10)) - 5, (scaleImgHeight - 5));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null instead of a partly drawn image.
			scaleImg = null;
		}
		return scaleImg;
	}

	/**
	 * bufferedImage保存到JPG图片
	 * 
	 * @param srcBufImg
	 *            原BufferedImage
	 * @param outFile
	 *            保存文件
	 * @return
	 */
	public static boolean bufSaveImage(BufferedImage srcBufImg, String outFile) {

		boolean flag = false;
		FileOutputStream fos = null;
		JPEGImageEncoder encoder = null;
		JPEGEncodeParam param = null;
		try {

			if (null != srcBufImg) {

				File destFile = new File(outFile);
				// Missing parent directories are created before the file is opened.
				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}

				fos = new FileOutputStream(destFile);

				if (null != fos) {
					encoder = JPEGCodec.createJPEGEncoder(fos);

					if (null != encoder) {
						param = encoder.getDefaultJPEGEncodeParam(srcBufImg);
						if (null != param) {
							// JPEG quality is 0.75. If no encoder is created, the method falls
							// back to ImageIO's jpg writer instead.
							param.setQuality(0.75f, true);
							encoder.setJPEGEncodeParam(param);
							encoder.encode(srcBufImg);
							flag = true;
						}
					} else {
						flag = ImageIO.write(srcBufImg, "jpg", destFile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != srcBufImg) {
				// flush is called on the caller's image in every outcome, success or failure.
				srcBufImg.flush();
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			param = null;
			encoder = null;
			fos = null;
		}
		return flag;
	}
	
}
