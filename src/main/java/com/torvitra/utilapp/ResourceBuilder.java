/*
 * Static helpers that load drawable resources as bitmaps, derive new bitmaps from existing ones,
 * and measure text and physical units. The resource loaders first decode only the image bounds,
 * then pick a power-of-two sample size from them. They decode at that reduced size, scale exactly
 * to the target and recycle the intermediate bitmap. The derive helpers mostly draw into a fresh
 * copy and leave the input untouched, though the grayscale one can recycle its input on request.
 * TextDraw uses the text measuring here to centre a string.
 */
package com.torvitra.utilapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

public class ResourceBuilder {
	/**
	 * Decodes a resource to exactly newWidth by newHeight. A non-positive size on one axis is
	 * replaced by the image's own size on that axis when the other axis is positive.
	 */
	public static Bitmap readBitmapScale(Resources resources, int idResource, int newWidth, int newHeight) {
		BitmapFactory.Options optInf = new BitmapFactory.Options();
		// Bounds-only pass that fills outWidth and outHeight without allocating pixels.
		optInf.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, idResource, optInf);
		if (newWidth <= 0 && newHeight > 0)
			newWidth = optInf.outWidth;
		if (newHeight <= 0 && newWidth > 0)
			newHeight = optInf.outHeight;
		int scale = 1;
		// Doubles the sample size while halving again would still stay at or above both targets,
		// so the decode never comes out smaller than requested. Example: 1000x800 to 200x150 gives
		// 500x400 at scale 2 and 250x200 at scale 4, then stops because 125 is under 200, so scale
		// is 4.
		while (optInf.outWidth / scale / 2 >= newWidth && optInf.outHeight / scale / 2 >= newHeight)
			scale *= 2;
		
		BitmapFactory.Options optBmp = new BitmapFactory.Options();
		optBmp.inSampleSize = scale;
		Bitmap bmpTemp = BitmapFactory.decodeResource(resources, idResource, optBmp);
		// Filtering is off, so this is nearest-neighbour scaling from the subsampled decode to the
		// exact target size.
		Bitmap bmpRet = Bitmap.createScaledBitmap(bmpTemp, newWidth, newHeight, false);
		// createScaledBitmap can return its source when the sizes already match, so the temporary
		// is recycled only when it is a different object.
		if (bmpTemp != bmpRet)
			bmpTemp.recycle();
		return bmpRet;
	}
	
	/**
	 * Scales both axes by one factor and truncates the targets, so 0.5 on a 301x201 image gives
	 * 150x100.
	 */
	public static Bitmap readBitmapScale(Resources resources, int idResource, float scalef) {
		BitmapFactory.Options optInf = new BitmapFactory.Options();
		optInf.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, idResource, optInf);
		int newWidth = (int) (optInf.outWidth * scalef);
		int newHeight = (int) (optInf.outHeight * scalef);
		int scale = 1;
		while (optInf.outWidth / scale / 2 >= newWidth && optInf.outHeight / scale / 2 >= newHeight)
			scale *= 2;
		
		BitmapFactory.Options optBmp = new BitmapFactory.Options();
		optBmp.inSampleSize = scale;
		Bitmap bmpTemp = BitmapFactory.decodeResource(resources, idResource, optBmp);
		Bitmap bmpRet = Bitmap.createScaledBitmap(bmpTemp, newWidth, newHeight, false);
		if (bmpTemp != bmpRet)
			bmpTemp.recycle();
		return bmpRet;
	}
	
	/**
	 * Keeps the aspect ratio by deriving width from the height ratio: a 400x300 image at height
	 * 150 gives factor 0.5 and width 200.
	 */
	public static Bitmap readBitmapScaleByHeight(Resources resources, int idResource, int newHeight) {
		BitmapFactory.Options optInf = new BitmapFactory.Options();
		optInf.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, idResource, optInf);
		float scalef = (float) newHeight / optInf.outHeight;
		int newWidth = (int) (optInf.outWidth * scalef);
		int scale = 1;
		while (optInf.outWidth / scale / 2 >= newWidth && optInf.outHeight / scale / 2 >= newHeight)
			scale *= 2;
		
		BitmapFactory.Options optBmp = new BitmapFactory.Options();
		optBmp.inSampleSize = scale;
		Bitmap bmpTemp = BitmapFactory.decodeResource(resources, idResource, optBmp);
		Bitmap bmpRet = Bitmap.createScaledBitmap(bmpTemp, newWidth, newHeight, false);
		if (bmpTemp != bmpRet)
			bmpTemp.recycle();
		return bmpRet;
	}
	
	public static Bitmap readBitmap(Resources resources, int idResource) {
		return BitmapFactory.decodeResource(resources, idResource);
	}
	
	/**
	 * Returns {width, height} from a bounds-only decode, without loading pixels.
	 */
	public static int[] readBitmapSize(Resources resources, int idResource) {
		BitmapFactory.Options optInf = new BitmapFactory.Options();
		optInf.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, idResource, optInf);
		int[] ret = { optInf.outWidth, optInf.outHeight };
		return ret;
	}
	
	public static Bitmap createBitmapGray(Bitmap bmpOriginal) {
		return createBitmapGray(bmpOriginal, false);
	}
	/**
	 * Draws the source through a zero-saturation colour matrix into an RGB_565 bitmap, so the
	 * result has no alpha channel. When recycle is true the source is freed after drawing and must
	 * not be used again.
	 */
	public static Bitmap createBitmapGray(Bitmap bmpOriginal, boolean recycle) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        if (recycle)
        	bmpOriginal.recycle();
        return bmpGrayscale;
    }
	
	public static Bitmap createBitmapTransparent(int width, int height) {
		Bitmap bmpTrans = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasTrans = new Canvas(bmpTrans);
		Paint paintTrans = new Paint();
		// CLEAR mode sets every pixel to fully transparent instead of painting a colour.
		paintTrans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvasTrans.drawRect(0, 0, width, height, paintTrans);
		return bmpTrans;
	}
	
	public static Bitmap createBitmapRound(Bitmap bmpOrg, int xRad, int yRad) {
		// Pixels outside the rounded corners stay transparent on this canvas.
		Bitmap bmpTrans = createBitmapTransparent(bmpOrg.getWidth(), bmpOrg.getHeight());
		Canvas canvasTrans = new Canvas(bmpTrans);
		// A mutable copy at the original size serves as the shader source, and the rect below
		// matches its size exactly.
		Bitmap bmpShader = Bitmap.createScaledBitmap(bmpOrg, bmpOrg.getWidth(), bmpOrg.getHeight(), true).copy(bmpOrg.getConfig(), true);
		
		BitmapShader shader = new BitmapShader(bmpShader,
		Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paintShader = new Paint();
		paintShader.setAntiAlias(true);
		paintShader.setShader(shader);
		RectF rect = new RectF(0, 0, bmpShader.getWidth(), bmpShader.getHeight());
		
		// xRad and yRad are the corner radii in pixels on each axis.
		canvasTrans.drawRoundRect(rect, xRad, yRad, paintShader);
		return bmpTrans;
	}
	
	/**
	 * Uses the same width derivation as readBitmapScaleByHeight, but for an already loaded bitmap
	 * that the caller keeps.
	 */
	public static Bitmap createBitmapScaledByHeight(Bitmap bmpOrg, int newHeight) {
		float scalef = (float) newHeight / bmpOrg.getHeight();
		int newWidth = (int) (bmpOrg.getWidth() * scalef);
		Bitmap bmpRet = Bitmap.createScaledBitmap(bmpOrg, newWidth, newHeight, false);
		return bmpRet;
	}
	
	public static Bitmap createBitmapWithDetail(Bitmap bmpOrg, Bitmap bmpDetail, int xDetail, int yDetail) {
		// Works on a mutable copy and paints the detail over it with its top-left at xDetail,
		// yDetail.
		Bitmap bmpRet = bmpOrg.copy(bmpOrg.getConfig(), true);
		Canvas canvasTrans = new Canvas(bmpRet);
		Paint paint = new Paint();
		canvasTrans.drawBitmap(bmpDetail, xDetail, yDetail, paint);
		return bmpRet;
	}
	
	public static Bitmap createBitmapWithText(Bitmap bmp, String text, int x, int y, Paint paintText) {
		// Returns the original bitmap itself, not a copy, when there is no text.
		if (text == null || text.length() == 0)
			return bmp;
		Bitmap bmpRet = bmp.copy(bmp.getConfig(), true);
		Canvas canvas = new Canvas(bmpRet);
		Rect rect = new Rect();
		paintText.getTextBounds(text, 0, text.length(), rect);
		// drawText takes a baseline y, so adding the text-bounds height places the top of the text
		// near y.
		float h = rect.height();
		canvas.drawText(text, x, y + h, paintText);
		return bmpRet;
	}
	
	/**
	 * Draws four-pixel bands of translucent black along the bottom and right edges and translucent
	 * white along the top and left, giving a raised look. White is drawn second, so at the
	 * top-right and bottom-left corners it blends over the black.
	 */
	public static Bitmap createBitmapRectShadow(Bitmap bmp) {
		Bitmap bmpRet = bmp.copy(bmp.getConfig(), true);
		Canvas canvas = new Canvas(bmpRet);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// At an alpha of 80 out of 255, each band only tints the pixels under it.
		paint.setAlpha(80);
		canvas.drawLine(0, bmpRet.getHeight() - 1, bmpRet.getWidth() - 1, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(0, bmpRet.getHeight() - 2, bmpRet.getWidth() - 1, bmpRet.getHeight() - 2, paint);
		canvas.drawLine(0, bmpRet.getHeight() - 3, bmpRet.getWidth() - 1, bmpRet.getHeight() - 3, paint);
		canvas.drawLine(0, bmpRet.getHeight() - 4, bmpRet.getWidth() - 1, bmpRet.getHeight() - 4, paint);
		canvas.drawLine(bmpRet.getWidth() - 1, 0, bmpRet.getWidth() - 1, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(bmpRet.getWidth() - 2, 0, bmpRet.getWidth() - 2, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(bmpRet.getWidth() - 3, 0, bmpRet.getWidth() - 3, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(bmpRet.getWidth() - 4, 0, bmpRet.getWidth() - 4, bmpRet.getHeight() - 1, paint);
		paint.setColor(Color.WHITE);
		paint.setAlpha(80);
		canvas.drawLine(0, 0, bmpRet.getWidth() - 1, 0, paint);
		canvas.drawLine(0, 1, bmpRet.getWidth() - 1, 1, paint);
		canvas.drawLine(0, 2, bmpRet.getWidth() - 1, 2, paint);
		canvas.drawLine(0, 3, bmpRet.getWidth() - 1, 3, paint);
		canvas.drawLine(0, 0, 0, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(1, 0, 1, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(2, 0, 2, bmpRet.getHeight() - 1, paint);
		canvas.drawLine(3, 0, 3, bmpRet.getHeight() - 1, paint);
		return bmpRet;
	}
	
	/**
	 * Returns {width, height}, with the width from measureText (the advance) and the height from
	 * the tight bounding box of the glyphs.
	 */
	public static float[] getTextSizeFloat(Paint paintText, String text) {
		Rect result = new Rect();
		paintText.getTextBounds(text, 0, text.length(), result);
		float h = result.height();
		float w = paintText.measureText(text, 0, text.length());
		return new float[] { w, h };
	}
	
	/**
	 * Truncates both measured values to int.
	 */
	public static int[] getTextSizeInt(Paint paintText, String text) {
		float[] size = getTextSizeFloat(paintText, text);
		if (size != null)
			return new int[] { (int) size[0], (int) size[1] };
		else
			return null;
	}
	
	/**
	 * Looks up a resource id by name and type in this app's own package; getIdentifier returns 0
	 * when there is no match.
	 */
	public static int getResourceId(Context context, String resName, String type) {
		return context.getResources().getIdentifier(resName, type, context.getPackageName());
	}
	
	/**
	 * Converts millimetres to pixels using the display's physical density.
	 */
	public static float getPixelsInMM(Resources resources, int mm) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, resources.getDisplayMetrics());
	}
	
	public static float getPixelsInMM(Resources resources, float mm) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, resources.getDisplayMetrics());
	}
}
