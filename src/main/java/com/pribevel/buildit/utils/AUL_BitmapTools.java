/*
 * Loads image files into bitmaps sized for their use, converts between drawables and bitmaps, and
 * applies chained visual effects to one held bitmap. The static getScaledBitmap variants read only
 * the image bounds first, pick a power-of-two sample size or an icon shrink factor from them, then
 * decode the pixels, logging any failure and returning null. An instance holds a bitmap in
 * currentBitmap. Each effect method draws into a new bitmap, stores it in currentBitmap and
 * returns this, so effects can be chained and the result read with getCurrentBitmap.
 */
package com.pribevel.buildit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AUL_BitmapTools {
	//CONSTANT MEANINGS
	public static final int BITMAP_UNSCALED = -1;
	/**
	 * Together with BITMAP_UNSCALED, a negative sentinel for REQUIRED_SIZE that no real pixel size
	 * can match: UNSCALED decodes at full size, ICON decodes at full size and then shrinks the
	 * result in getScaledBitmap.
	 */
	public static final int BITMAP_ICON = -2;
	//SIZES
	public static final int BITMAP_REQUIRED_SIZE_AUL_ICOSZL = 200; //LARGE
	public static final int BITMAP_REQUIRED_SIZE_AUL_ICOSZM = 200; //MID
	/**
	 * The icon shrink in the three-argument getScaledBitmap uses this value as the target for the
	 * image's shorter side.
	 */
	public static final int BITMAP_REQUIRED_SIZE_AUL_ICOSZN = 200; //NORMAL
	
	public static final int BITMAP_REQUIRED_SIZE_BACKGROUND = 400;
	
	// ----------- VARS TO PRESERVE ACROSS OPERATIONS -------------
	private Bitmap currentBitmap = null;
	/**
	 * Radius last passed to addCorners; it is stored even when no bitmap is held.
	 */
	private float currentRadius = 0;


	// ---------------- CONSTRUCTORS -----------------
	public AUL_BitmapTools(Bitmap bitmap) {
		// Just initialize
		this.currentBitmap = bitmap;
	}

	// ---------------- GET BITMAP FROM SYS METHODS ------------------
	public static Bitmap getScaledBitmap(String pathName, int REQUIRED_SIZE) {
		// Passing false keeps the decoder's default pixel configuration.
		return getScaledBitmap(pathName, REQUIRED_SIZE, false);
	}

	// ---------------- STATIC METHODS -----------------
	public static Bitmap getScaledBitmap(String pathName, int REQUIRED_SIZE, boolean conserveMemory) {
		Bitmap b = null;
		try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight without allocating pixels, so the sample
            // size can be chosen before the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName,o);


	           //Find the correct scale value. It should be the power of 2.
	           int scale=1;
	           BitmapFactory.Options o2 = new BitmapFactory.Options();
	           if(REQUIRED_SIZE != BITMAP_UNSCALED && REQUIRED_SIZE != BITMAP_ICON) {
		           // Doubles the sample size while one more halving still leaves both sides at
		           // least REQUIRED_SIZE; e.g. 1600x1200 with a size of 400 stops at scale 2
		           // (800x600), because a further halving would make the height 300.
		           while(o.outWidth/scale/2>=REQUIRED_SIZE &&
		                 o.outHeight/scale/2>=REQUIRED_SIZE)
		               scale*=2;

		           // The decoder divides each side by this factor; for the two sentinel sizes o2
		           // keeps its default and decodes at full size.
		           o2.inSampleSize=scale;
	           }
	           //Save Memory if Required
	           if(conserveMemory) {
		           // allow for saving memory
		           o2.inPreferredConfig = Bitmap.Config.RGB_565;
	           }
	           // Second pass decodes the actual pixels, using the sample size and the optional
	           // RGB_565 setting.
	           b = BitmapFactory.decodeFile(pathName, o2);
	           if(REQUIRED_SIZE == BITMAP_ICON) {
		           float ratio = (float)o.outWidth / o.outHeight;
		           float scale_factor = 1;
		           // Shrinks only when a side exceeds the icon size, scaling the shorter side to
		           // it: 800x400 gives 200/400 = 0.5 and becomes 400x200, while 300x150 gives
		           // 200/150 > 1 and is left as decoded.
		           if(o.outWidth>BITMAP_REQUIRED_SIZE_AUL_ICOSZN || o.outHeight>BITMAP_REQUIRED_SIZE_AUL_ICOSZN) {
			           if(o.outHeight<o.outWidth) {
				           scale_factor = BITMAP_REQUIRED_SIZE_AUL_ICOSZN/(float)o.outHeight;
			           } else {
				           scale_factor = BITMAP_REQUIRED_SIZE_AUL_ICOSZN/(float)o.outWidth;
			           }
		           }


		           if(scale_factor<1) {
			           int new_b_w = (int)(o.outWidth*scale_factor);
			           int new_b_h = (int)(o.outHeight*scale_factor);
			           // The new size is computed from the bounds pass, which matches b here
			           // because no sample size is set for icons.
			           b = Bitmap.createScaledBitmap(b, new_b_w, new_b_h, true);
		           }
	           }

        } catch (Throwable e) {
        	// Any error, including running out of memory, ends up here and gives a null result.
        	AUL_Log.e(AUL_BitmapTools.class.getName(),"Could not create Bitmap", e);
        	b = null;
        }
        return b;
	}

	/**
	 * Same decode as the three-argument version, except that icons are fitted to a row height
	 * instead of the icon size.
	 */
	public static Bitmap getScaledBitmap(String pathName, int REQUIRED_SIZE, boolean conserveMemory, int rowHeight, int rowWidth) {
		Bitmap b = null;
		try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName,o);


	           //Find the correct scale value. It should be the power of 2.
	           int scale=1;
	           BitmapFactory.Options o2 = new BitmapFactory.Options();
	           if(REQUIRED_SIZE != BITMAP_UNSCALED && REQUIRED_SIZE != BITMAP_ICON) {
		           while(o.outWidth/scale/2>=REQUIRED_SIZE &&
		                 o.outHeight/scale/2>=REQUIRED_SIZE)
		               scale*=2;

		           o2.inSampleSize=scale;
	           }
	           //Save Memory if Required
	           if(conserveMemory) {
		           // allow for saving memory
		           o2.inPreferredConfig = Bitmap.Config.RGB_565;
	           }
	           b = BitmapFactory.decodeFile(pathName, o2);
	           if(REQUIRED_SIZE == BITMAP_ICON) {
		           float ratio = (float)o.outWidth / o.outHeight;
		           float scale_factor = 1;
		           float rowParamRatio = (float)rowWidth / (float)rowHeight;
		           // The image plus 20 pixels of room must fit the row: a 300-high image in a 200
		           // row gets 200/320 = 0.625 and becomes 187 pixels high after truncation.
		           if(o.outHeight + 20 > rowHeight) {
			           scale_factor = (float)rowHeight / (o.outHeight + 20.0F);
		           }


		           if(scale_factor<1) {
			           int new_b_w = (int)(o.outWidth*scale_factor);
			           int new_b_h = (int)(o.outHeight*scale_factor);
			           b = Bitmap.createScaledBitmap(b, new_b_w, new_b_h, true);
		           }
	           }

        } catch (Throwable e) {
        	AUL_Log.e(AUL_BitmapTools.class.getName(),"Could not create Bitmap", e);
        	b = null;
        }
        return b;
	}

	public static Bitmap resizeBitmap(Bitmap bm, float sizeFactor) {
		// pad 25px of empty space on the left and right; sizeFactor is not used
		Bitmap bmp = Bitmap.createBitmap(bm.getWidth() + 50, bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		canvas.drawBitmap(bm, 25, 0, paint);
		return bmp;
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		// One factor is applied to both axes so proportions hold; e.g. 400x300 with newWidth 200
		// gives 0.5 and a 200x150 result, built without filtering.
		float scaleWidth = ((float) newWidth) / width;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleWidth);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
		  matrix, false);
		return resizedBitmap;
	}

	public static Bitmap getFitToWidthBitmap(String pathName, int REQUIRED_WIDTH_SIZE) {
		Bitmap b = null;
		try {
		 //decode image size
		 BitmapFactory.Options o = new BitmapFactory.Options();
		 o.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(pathName,o);

		 int old_width = o.outWidth; int old_height = o.outHeight;
		 float size_factor = (float)REQUIRED_WIDTH_SIZE/(float)old_width;
		 // The height follows the width ratio; e.g. 1000x600 fitted to 250 gives a factor of 0.25
		 // and a height of 150.
		 float required_height = old_height * size_factor;

		 // The decoder only samples down by whole steps, so the sampled image is scaled to the width
		 BitmapFactory.Options o2 = new BitmapFactory.Options();
		 o2.inSampleSize = Math.max(1, old_width / REQUIRED_WIDTH_SIZE);
		 
	           // Sampling by old_width / REQUIRED_WIDTH_SIZE (4 in the 1000-to-250 case) reduces
	           // the decode, and createScaledBitmap then sets the exact target size, here 250x150.
	           b = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(pathName, o2), REQUIRED_WIDTH_SIZE, (int)required_height, true);
        } catch (Throwable e) {
        	// b is only assigned after scaling succeeds, so any failure returns null.
        	AUL_Log.e(AUL_BitmapTools.class.getName(),"Could not create Bitmap", e);
        }
        return b;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if(drawable == null) {
			return bitmap;
		}
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			// A BitmapDrawable's own bitmap is returned directly, with no drawing.
			return bitmapDrawable.getBitmap();
		}
		
		// A drawable without an intrinsic size (a plain colour) answers -1: it is drawn into one pixel
		bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw; without them the drawable would draw into its default
		// empty bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if(bitmap == null) {
			return null;
		}
		
        return new BitmapDrawable(bitmap);
    }


	// ----------------APPLY EFFECTS --------------------
	public AUL_BitmapTools addCorners(float radius) {
		currentRadius = radius;

		if(currentBitmap!=null) {
			int width = currentBitmap.getWidth();
			int height = currentBitmap.getHeight();

			Bitmap output = Bitmap.createBitmap(width,
			        height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, width, height);
			RectF rectF = new RectF(rect);
			float roundPx = currentRadius;

			paint.setAntiAlias(true);
			// Starts from a fully transparent canvas, so pixels outside the rounded rectangle stay
			// clear.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			// The rounded rectangle serves only as a mask; its colour never shows, because SRC_IN
			// below keeps source pixels only where this shape has alpha.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Source pixels survive only inside the anti-aliased rounded shape, which gives the
			// image its rounded corners.
			canvas.drawBitmap(currentBitmap, rect, rect, paint);
			
			currentBitmap = output;
		}
		return this;
	}
	
	public AUL_BitmapTools scaleToIcon(float NEW_WIDTH) {
		if(currentBitmap!=null) {
			int width = currentBitmap.getWidth();
			int heigth = currentBitmap.getHeight();

			// Both axes use the width factor, keeping proportions; e.g. a 400x300 bitmap with
			// NEW_WIDTH 100 becomes 100x75.
			float scaleWidth = NEW_WIDTH / width;
			// create a matrix object
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleWidth);

			// recreate the new Bitmap
			Bitmap output = Bitmap.createBitmap(currentBitmap, 0, 0, width, heigth,
			  matrix, false);
			currentBitmap = output;
		}
		return this;
	}


	public AUL_BitmapTools addShadow() {
		
		if(currentBitmap!=null) {
			
			// The margin is 1% of the width, truncated, so a bitmap narrower than 100 pixels gets
			// margin 0 and is left unchanged; a 250-wide bitmap gets 2.
			int margin = (int)(currentBitmap.getWidth()*0.01);
			if(margin != 0) {
				int mShadowColor = Color.argb(100, 0, 0, 0);
				
				Bitmap originalBitmap = currentBitmap;
				// The image's alpha channel is the shadow shape, and the paint colour and blur
				// below tint and soften it.
				Bitmap shadow = originalBitmap.extractAlpha();
				
				// The output grows by the margin in each direction to make room for the offset
				// shadow.
				Bitmap shadowImage32 = Bitmap.createBitmap(originalBitmap.getWidth() + margin, originalBitmap.getHeight() + margin, Bitmap.Config.ARGB_8888);
				
				if(shadowImage32 != null) {
					Canvas c = new Canvas(shadowImage32);
					
					Paint p = new Paint();
					p.setColor(mShadowColor);
					BlurMaskFilter blurFilter = new BlurMaskFilter(margin * 2, BlurMaskFilter.Blur.NORMAL);
					p.setMaskFilter(blurFilter);
					
					// The shadow is drawn first, shifted down by the margin, and the image is
					// drawn over it shifted right, so the shadow shows below and to the left.
					c.drawBitmap(shadow, 0,margin, p);
					c.drawBitmap(originalBitmap, margin,0, null);
					setCurrentBitmap(shadowImage32);
				}
			}
		}
		
		return this;
	}
	
	public AUL_BitmapTools applyAlpha(int opacity) {
		//Opacity
		if(currentBitmap != null) {
			// The new bitmap keeps the source config. Opacity is a 0–255 paint alpha multiplied
			// into each pixel, so 128 draws the image at about half strength.
			Bitmap btmWithAlpha = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
	        Canvas canvas = new Canvas(btmWithAlpha);
	        Paint paint = new Paint();
	        paint.setAlpha(opacity);
	        canvas.drawBitmap(currentBitmap, 0f, 0f, paint);
	        setCurrentBitmap(btmWithAlpha);
		}
        return this;
	}
	
	public AUL_BitmapTools applyColorFilter(int color) {
		
		if(currentBitmap != null) {
			Bitmap btmWithColor = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
	        Canvas canvas = new Canvas(btmWithColor);
	        Paint paint = new Paint();
	        // Each RGB channel is scaled by the matching channel of color, so a 0 channel removes
	        // it, and then 1 is added to blue; e.g. 0xFF0000 keeps red and almost clears green and
	        // blue.
	        ColorFilter filter = new LightingColorFilter(color, 1);
	        paint.setColorFilter(filter);
	        canvas.drawBitmap(currentBitmap, 0f, 0f, paint);
	        setCurrentBitmap(btmWithColor);
		}
		
        return this;
	}

	// ---------------- GETTER SETTERS ---------------
	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}
	/**
	 * The effect methods store their results through here, and callers can also swap in another
	 * bitmap between chained calls.
	 */
	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}
	
	
	public static void setIconImage(String fileName, ImageButton iconImageView) {
		//Create Icon Drawable
		File imgFile = new  File(fileName);
		// The button is changed only when the file exists; read errors are printed, and the button
		// then keeps its previous image.
		if(imgFile.exists()){
		    try {
				FileInputStream iconStream = new FileInputStream(imgFile);
				Drawable icon = Drawable.createFromStream(iconStream, null);
				iconStream.close();
				iconImageView.setImageDrawable(icon);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
