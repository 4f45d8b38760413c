/*
 * Draws a placeholder cover for an article and saves it as a PNG in the article image folders. A
 * square bitmap gets a randomly chosen set of three colours. The first colour fills the background
 * and, brightened, the border; the third draws the rotated group name; and the second draws the
 * wrapped article title. The given dimming bitmap and a white frame are then drawn on top. The
 * file is named after the image id, or after the article id when the image id is 0.
 */
package com.Renrivo.android.slitte.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Article;

import java.util.Random;

public class TextureManager {

	/**
	 * Width and height in pixels of every drawn cover; all offsets below are measured against it.
	 */
	public static final int TEXTURE_SIZE = 150;

	/**
	 * colours for default image (background, article name, article group name)
	 */
	private final static int[] DRAWN_COVER_COLORS = new int[] {
			0xff4ebbc3, 0xff174244, 0xff7accd2, // 0
			0xff008cd1, 0xff023047, 0xff40a9dd, // 1
			0xff2e3b8c, 0xff151b3e, 0xff626ca9, // 2
			0xff674592, 0xff291c3a, 0xff8d74ad, // 3
			0xffb04287, 0xff321326, 0xffbf659d, // 4
			0xffb90f1d, 0xff39080c, 0xffcb4b56, // 5
			0xffd9800b, 0xff362105, 0xffe3a048, // 6
			0xffcfcc00, 0xff3d3c01, 0xffdfdd57, // 7
			0xff7db61c, 0xff2d400d, 0xffa9cf69, // 8
			0xff037637, 0xff013418, 0xff59a57b  // 9
	};

	
	/**
	 * creates a Artworkimage with colored background and dimmed Cover and saves it.
	 * @param _context
	 * @param _article
	 * @param _strArticleGroupName
	 * @param _bmpDimming
	 * @return success
	 */
	public static boolean createAndSaveDrawnCoverTexture(Context _context, Article _article,
			String _strArticleGroupName, Bitmap _bmpDimming) {
		Logger.enter();
		String strPath;
		float[] hsv = new float[3];
			 
		int iColorPrimary = 0;
		int iColorSecondary = 0;
		int iColorTertiary = 0;
		
		// RGB_565 has no alpha channel, so the cover is fully opaque.
		Bitmap bmpBase = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bmpBase);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// select color set by random number
		Random rand = new Random(System.currentTimeMillis());
		// Picks one of length / 3 = 10 sets. Set n uses indices 3n, 3n + 1 and 3n + 2, so n = 4
		// gives indices 12, 13 and 14.
		int randomNumber = rand.nextInt(DRAWN_COVER_COLORS.length / 3);
		iColorPrimary = DRAWN_COVER_COLORS[randomNumber * 3];
		iColorSecondary = DRAWN_COVER_COLORS[randomNumber * 3 + 1];
		iColorTertiary = DRAWN_COVER_COLORS[randomNumber * 3 + 2];
		
		paint.setColor(iColorPrimary);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);
		canvas.save();
		
		String strArticleGroupName = _strArticleGroupName.toUpperCase();
		paint.setColor(iColorTertiary);
		paint.setTextSize(35);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.LEFT);
		// Rotating by -90 degrees about the centre makes the group name run upward along an edge.
		// The restore that follows undoes the rotation before the title is drawn.
		canvas.rotate(-90, TEXTURE_SIZE / 2, TEXTURE_SIZE / 2);
		canvas.drawText(strArticleGroupName, 5, TEXTURE_SIZE - 16, paint);
		canvas.restore();
		canvas.save();
		String strTitle = _article.getArticleName().toUpperCase();
		paint.setColor(iColorSecondary);
		paint.setTextSize(15);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.LEFT);
		TextPaint textPaint = new TextPaint(paint);			
		// Wraps the title to 150 - 10 = 140 pixels. The translation centres it vertically and
		// indents it 16 pixels. For example, a layout 36 pixels high starts at y = 75 - 18 = 57.
		StaticLayout textLayout = new StaticLayout(strTitle, textPaint, TEXTURE_SIZE - 5 * 2,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		canvas.translate(10 + 6, TEXTURE_SIZE / 2 - textLayout.getHeight() / 2);
		textLayout.draw(canvas);
		canvas.restore();
		
		// border
		Color.colorToHSV(iColorPrimary, hsv);
		// Raises the HSV value by 20 percent and caps it at 1, the top of its range. For example,
		// 0.9 becomes 1.08 and then 1.
		hsv[2] *= 1.2f;
		if (hsv[2] > 1) {
			hsv[2] = 1;
		}
		paint.setColor(Color.HSVToColor(hsv)); 
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(2);
		canvas.drawRect(2, 2, TEXTURE_SIZE - 2, TEXTURE_SIZE - 2, paint);

		// cover
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(2);
		// The dimming bitmap is drawn unscaled at the origin, over the text and the border.
		canvas.drawBitmap(_bmpDimming, 0.0f, 0.0f, paint);
		canvas.drawRect(0f, 0f, (float) TEXTURE_SIZE, (float) TEXTURE_SIZE, paint);
        
        // save
		if(_article.getImageId() == 0)
			strPath = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ArticleImageWithoutImageId, Long.toString(_article.getArticleId()));
		else 
			strPath = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ArticleImage, Long.toString(_article.getImageId()));
		// The bitmap is recycled on both paths because it is only needed for saving. The result
		// reports whether the PNG was written.
		if(FileManager.saveImage(bmpBase, strPath)) {
			bmpBase.recycle();
			return true;
		} else {
			bmpBase.recycle();
			Logger.e("Bild konnte nicht gespeichert werden!");
			return false;
		}
	}

}
