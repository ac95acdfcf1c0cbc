package com.mibelor.maid.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galtenor.kxqp.qrcode.CodeFormat;
import com.galtenor.kxqp.qrcode.EncodeHint;
import com.galtenor.kxqp.qrcode.ErrorLevel;
import com.galtenor.kxqp.qrcode.PixelMatrix;
import com.galtenor.kxqp.qrcode.QrWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    /**
     * Serialized on the class lock. Returns false for null or empty content, for any exception, or
     * when the write fails. The file is JPEG, so no transparency survives.
     */
    public static synchronized boolean createQrCodeImage(String content, int widthPix, int heightPix, Bitmap backgroundImg, int offsetX, int offsetY, Bitmap overlayImg, String filepath) {
        try {
            if (content == null || "".equals(content)) {
                return false;
            }
            // 配置参数
            Map<EncodeHint, Object> hints = new HashMap<>();
            hints.put(EncodeHint.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHint.ERROR_CORRECTION, ErrorLevel.L);
            // 设置空白边距的宽度
            hints.put(EncodeHint.MARGIN, 0);
            // 生成二维码
            PixelMatrix bitMatrix = new QrWriter().encode(content, CodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major ARGB buffer. Index y * widthPix + x matches the stride widthPix passed to
            // setPixels.
            int[] pixels = new int[widthPix * heightPix];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.isSet(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            // The overlay goes on the code first, and the result is then placed on the background,
            // so the logo moves with the code.
            if (overlayImg != null) {
                bitmap = drawCenteredOverlay(bitmap, overlayImg);
            }
            if (backgroundImg != null) {
                bitmap = drawOverlayAtOffset(backgroundImg, bitmap, offsetX, offsetY);
            }

            FileOutputStream fos = new FileOutputStream(filepath);
            boolean ret = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap drawCenteredOverlay(Bitmap srcBmp, Bitmap overlayBmp) {
        if (null == srcBmp) {
            return null;
        }

        Bitmap bitMap = overlayBmp;
        if (null == bitMap) {
            return srcBmp;
        }

        //获取图片的宽高
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        int logoWidth = bitMap.getWidth();
        int logoHeight = bitMap.getHeight();

        // An empty source yields null; an empty logo leaves the source unchanged.
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return srcBmp;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(srcBmp, 0, 0, null);
            // The scale pivots on the centre, so a logo drawn at (srcWidth - logoWidth) / 2 keeps
            // its centre at the bitmap centre.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(bitMap, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    /**
     * 添加背景图片
     *
     * @param imgBackground 背景
     * @param imgQRcode     二维码
     * @param offsetX       x轴偏移位置，0 - 100
     * @param offsetY       y轴偏移位置，0 - 100
     */
    private static Bitmap drawOverlayAtOffset(Bitmap imgBackground, Bitmap imgQRcode, int offsetX,
                                              int offsetY) {
        if (null == imgQRcode) {
            return null;
        }

        if (null == imgBackground) {
            return imgQRcode;
        }

        Bitmap bitMap = imgQRcode;

        int logoWidth = bitMap.getWidth();
        int logoHeight = bitMap.getHeight();
        int imgBkgWidth = imgBackground.getWidth();
        int imgBkgHeight = imgBackground.getHeight();
        // A zero-size code yields null; a zero-size background returns the code alone.
        if (logoWidth == 0 || logoHeight == 0) {
            return null;
        }

        if (imgBkgWidth == 0 || imgBkgHeight == 0) {
            return bitMap;
        }

        Bitmap bitmap = Bitmap.createBitmap(imgBkgWidth, imgBkgHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(imgBackground, 0, 0, null);
            // Offsets are percentages of the free space. For example, a 1000 px background, a 400
            // px code and offsetX 50 give (1000 - 400) * 50 / 100 = 300, which centres it. Values
            // from 0 to 100 keep the code inside when it is not larger than the background.
            canvas.drawBitmap(bitMap, (imgBkgWidth - logoWidth) * offsetX / 100, (imgBkgHeight - logoHeight) * offsetY / 100, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
