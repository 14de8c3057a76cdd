/*
 * Renders a string into an OpenGL texture and wraps it as a TextEntry sprite. createTextSprite
 * draws bold text onto a power-of-two ARGB_4444 bitmap, adding a 10-pixel black stroked outline
 * under white fill when the text is unselected. It then uploads the bitmap with
 * GLUtils.texImage2D, which needs a current GL context on the calling thread, and builds the
 * sprite table. The two measure methods repeat its width and height formulas without drawing.
 */
package com.calvora.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.calvora.fontcache.TextEntry;
import com.calvora.gl.DrawCommand;
import com.calvora.gl.GlBridge;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextBitmapFactory {
	public static TextEntry createTextSprite(boolean unselected, String value, int fontSize) {
		TextEntry spriteEntry = null;
		if (value != null) {
			int width, height;
			Paint paint = new Paint();
			paint.setARGB(255, 0, 0, 0);
			paint.setTextSize(fontSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(10);
			Paint paintTop = new Paint();
			paintTop.setTextSize(fontSize);
			paintTop.setTypeface(Typeface.DEFAULT_BOLD);
			paintTop.setAntiAlias(true);
			if (unselected) {
				paintTop.setARGB(255, 255, 255, 255);
			} else {
				paintTop.setARGB(255, 0, 0, 0);
			}
			// The extra 20 pixels give 10 on each side, matching the x offset of 10 at which the
			// text is drawn.
			width = (int) (paint.measureText(value) + 20.0F);
			// baseline is the ascent truncated to whole pixels
			float baseline = (int) -paintTop.ascent();
			height = (int) (baseline + paint.descent()); // added descent for adjustment
			int textWidth = 16;
			// Rounds up to the next power of two starting from 16, capped at ten doublings
			// (16384); for example, a width of 100 goes 16, 32, 64, 128.
			for (int counter = 0; counter < 10; counter++) {
				if (textWidth >= width)
					break;
				textWidth *= 2;
			}
			int textHeight = 16;
			for (int counter = 0; counter < 10; counter++) {
				if (textHeight >= height)
					break;
				textHeight *= 2;
			}
			Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			// Clears the bitmap to fully transparent so the padding beyond the text shows nothing.
			bitmap.eraseColor(0);
			// draw the black stroked outline first when the text is white
			if (unselected) {
				canvas.drawText(value, 10.0f, baseline, paint);
			}
			
			// draw the filled text on top
			canvas.drawText(value, 10.0F, baseline, paintTop);
			DrawCommand drawCommand;
			int textureWidth, textureHeight;
			drawCommand = new DrawCommand();
			textureWidth = bitmap.getWidth();
			textureHeight = bitmap.getHeight();
			
			GlBridge.glGenTextures(1, drawCommand.textureIds, 0);
			GlBridge.glBindTexture(GL10.GL_TEXTURE_2D, drawCommand.textureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			GlBridge.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			// Enable texture mapping
			GlBridge.glEnable(GL10.GL_TEXTURE_2D);
			// The pixels are already uploaded to the texture, so the bitmap's memory can be freed
			// at once.
			bitmap.recycle();
			drawCommand.setTextureInfo(textureWidth, textureHeight, 16, "text_" + value, "PNG16");
			// create sprite data
			short[][] spriteData = new short[2][8];
			spriteData[0][0] = -88;
			spriteData[0][1] = 88;
			spriteData[0][2] = 88;
			spriteData[0][5] = 0;
			spriteData[0][3] = 100;
			spriteData[0][4] = 0;
			spriteData[0][6] = 0;
			spriteData[0][7] = 0;
			spriteData[1][0] = 0;
			spriteData[1][1] = 0;
			spriteData[1][2] = 0;
			spriteData[1][5] = 0;
			// Row 1 holds the measured text size and minus half of it, not the padded texture
			// size; for example, a width of 100 gives 100 and -50.
			spriteData[1][3] = (short) width;
			spriteData[1][4] = (short) height;
			spriteData[1][6] = (short) (-width / 2);
			spriteData[1][7] = (short) (-height / 2);
			spriteEntry = new TextEntry(value, drawCommand, spriteData);
		}
		return spriteEntry;
	}

	public static int measureTextHeight(boolean unselected, String value, int fontSize) {
		int height;

		Paint paint = new Paint();
		paint.setARGB(255, 0, 0, 0);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		Paint paintTop = new Paint();
		paintTop.setTextSize(fontSize);
		paintTop.setTypeface(Typeface.DEFAULT_BOLD);
		paintTop.setAntiAlias(true);
		if (unselected) {
			paintTop.setARGB(255, 255, 255, 255);
		} else {
			paintTop.setARGB(255, 0, 0, 0);
		}
		// Uses the same height formula as createTextSprite: the ascent truncated to whole pixels,
		// plus the stroke paint's descent.
		height = (int) ((int) -paintTop.ascent() + paint.descent()); // added descent for adjustment
		
		return height;
	}

	public static int measureTextWidth(boolean unselected, String value, int fontSize) {
		int width;

		Paint paint = new Paint();
		paint.setARGB(255, 0, 0, 0);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		// Uses the same width as createTextSprite: the stroke paint's measured width plus 20, then
		// truncated.
		width = (int) (paint.measureText(value) + 20.0F);
		
		return width;
	}
}
