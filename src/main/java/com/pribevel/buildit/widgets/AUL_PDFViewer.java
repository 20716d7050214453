/*
 * Shows the first page of a PDF as a zoomable image inside a WebView, with an overlaid button that
 * passes the file to the download-and-launch plugin. A static helper renders page 1 scaled to 90%
 * of the configured width, caches the bitmap by file name and returns PNG bytes. The constructor
 * builds the WebView, then a background thread reads the matching PNG from app files, wraps it in
 * HTML as a base64 data URI, and on the UI thread loads it, attaches the WebView and adds the
 * button. A second renderer builds the same page from the PDF file itself, preferring the cached
 * bitmap.
 */
package com.pribevel.buildit.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.plugins.BI_LoadContentServerFile;
import com.pribevel.buildit.utils.AUL_Log;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFImage;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

public class AUL_PDFViewer extends FrameLayout
	{
	private FragmentActivity activity;
	/**
	 * File name relative to the app's files directory; it is also the bitmap-cache key and the
	 * base of the PNG path.
	 */
	private String pdf;
	/**
	 * Assigned before the loader thread starts, so that thread and the UI-thread task it posts see
	 * it.
	 */
	private WebView wb;

	/**
	 * Returns null instead of throwing when parsing or rendering fails; the cause is logged.
	 */
	public static byte[] PDFToByteArray(Context applicationContext, byte[] src, String pdf)
	{
		// These are static settings of the PDF library, so they affect every later render, not
		// just this one.
		PDFImage.sShowImages = true;
		PDFPaint.s_doAntiAlias = true;
		HardReference.sKeepCaches = true;
		byte[] bytes;
		try
		{
			// Pages in this library are numbered from 1, so only the first page is rendered.
			PDFPage PDFpage = new PDFFile(ByteBuffer.NEW(src)).getPage(1, true);

			int ViewSize = AUL_ConfigMgr.getInstance().getWidth(applicationContext);
			// Page width is a float, so the division is not truncated: a 1080-wide view and a
			// 612-point page give 1080 / 612 * 0.9, about 1.588, so a 792-point-tall page becomes
			// a bitmap of about 972 by 1257.
			float scale = ViewSize / PDFpage.getWidth() * 0.9f;

			Bitmap page = PDFpage.getImage((int) (PDFpage.getWidth() * scale), (int) (PDFpage.getHeight() * scale), null, true, true);
			AUL_ConfigMgr.getInstance().addBitmapToCache(pdf,page);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			page.compress(Bitmap.CompressFormat.PNG, 80, stream);
			stream.close();
			page.recycle();
			bytes = stream.toByteArray();
		} catch (Exception e)
			{
			AUL_Log.e("PDF Viewer", "", e);
			bytes = null;
			}
		return bytes;
	}

	/**
	 * Loading starts at once; the view stays empty until the background read finishes.
	 */
	public AUL_PDFViewer(FragmentActivity activity,String pdf)
		{
		super(activity);

		this.pdf = pdf;
		this.activity = activity;

		loadPDF();
		}

	private void loadPDF()
		{
		wb = new WebView(activity);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		wb.setLayoutParams(layoutParams);
		
		wb.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
		wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setLoadWithOverviewMode(false);
		wb.getSettings().setUseWideViewPort(true);
		wb.setWebViewClient(new AUL_WebClient(activity, this));
		wb.setPadding(0, 0, 0, 0);
		wb.setInitialScale(100);

		// The pre-rendered PNG is read off the UI thread
		Thread loadPDF = new Thread(new Runnable()
			{
				@Override public void run()
				{
					loadPNG();
				}
			});
		loadPDF.start();
		}

	private void addOpenButton()
		{
		final Activity act = activity;
		final String fileName = pdf;
		final AUL_PDFViewer viewer = this;

		Button openPDF = new Button(activity);
		openPDF.setBackgroundColor(Color.TRANSPARENT);

		int textColor;
		// Uses the configured row text colour if non-zero; otherwise white when no row colour is
		// set, because the background then falls back to black, and black on a configured row
		// colour.
		if (AUL_ConfigMgr.getInstance().getColourTableRowText() != 0)
			textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
		else if (AUL_ConfigMgr.getInstance().getColourTableRow() == 0)
			textColor = Color.WHITE;
		else
			textColor = Color.BLACK;

		openPDF.setTextColor(textColor);
		openPDF.setText(" Open document ");

		int backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRow();
		if (backgroundColor == 0) backgroundColor = Color.BLACK;

		// Eight radii, an x and y pair for each corner, all 10.
		ShapeDrawable sds = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
		sds.getPaint().setColor(backgroundColor);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.argb(100, 255, 255, 255),backgroundColor, backgroundColor, Color.argb(100, 0, 0, 0) });
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(10.0f);

		LayerDrawable drawable = new LayerDrawable(new Drawable[] { sds, gd });
		// Insets the gradient layer by 3 on every side, so a rim of the solid rounded shape shows
		// around it as a border.
		drawable.setLayerInset(1, 3, 3, 3, 3);

		// setBackground exists only from API 16; older devices need the deprecated setter.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			openPDF.setBackground(drawable);
		else
			openPDF.setBackgroundDrawable(drawable);

		openPDF.setOnClickListener(new OnClickListener()
			{
				@Override public void onClick(View view)
				{
					BI_LoadContentServerFile.downloadAndLaunchPDF(act,viewer,fileName,true);
				}
			});

		LinearLayout buttonContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams buttonContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonContainer.setLayoutParams(buttonContainerLayoutParams);
		buttonContainer.setPadding(10, 10, 10, 10);
		buttonContainer.addView(openPDF);

		// Bottom gravity in the FrameLayout keeps the button along the lower edge over the page
		// image.
		addView(buttonContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}

	private void loadPNG()
		{
		try
			{
			// For a pdf value of "manual.pdf" this opens manual.pdf.png in the files directory; a
			// missing file throws, is logged below, and leaves the viewer empty with no button.
			RandomAccessFile file = new RandomAccessFile(activity.getFilesDir() + "/" + pdf+".png", "r");
			byte[] byteArray = new byte[(int) file.length()];
			file.read(byteArray);
			file.close();

			String base64 = Base64.encodeToString(byteArray,Base64.DEFAULT);
			String html = "<!DOCTYPE html><html><head></head><body bgcolor=\"#7f7f7f\"><img src=\"data:image/png;base64,"+base64+"\" vspace=10><br>";
			html += "</body></html>";

			final String htmlData = html;

			final AUL_PDFViewer viewer = this;

			// Views may only be changed on the UI thread; the button is added after the WebView so
			// the FrameLayout draws it on top.
			activity.runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
					wb.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
					viewer.addView(wb,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					addOpenButton();
					}
				});
			} catch (Exception e)
			{
			AUL_Log.e("PDF Viewer", "", e);
			}
		}

	/**
	 * Builds the image from the PDF itself: it reuses a cached bitmap when present, otherwise
	 * renders and caches page 1 at the same scale as PDFToByteArray, then loads it as HTML without
	 * the open button.
	 */
	private void displayPDF()
		{
		PDFImage.sShowImages = true;
		PDFPaint.s_doAntiAlias = true;
		HardReference.sKeepCaches = true;
		try
			{
			File pdfFile = new File(activity.getFilesDir() + "/" + pdf);
			
			RandomAccessFile raf = new RandomAccessFile(pdfFile, "r");
			FileChannel channel = raf.getChannel();
			// A mapping stays valid after its channel is closed, which lets the file be closed
			// right after mapping.
			ByteBuffer bb = ByteBuffer.NEW(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
			raf.close();
			
			PDFFile pdfDoc = new PDFFile(bb);
			Bitmap page = AUL_ConfigMgr.getInstance().getBitmapFromMemCache(pdf);
			
			if (page==null)
			{
				PDFPage PDFpage = pdfDoc.getPage(1, true);
				final float scale = AUL_ConfigMgr.getInstance().getWidth(activity) / PDFpage.getWidth() * 0.9f;
				
				page = PDFpage.getImage((int) (PDFpage.getWidth() * scale), (int) (PDFpage.getHeight() * scale), null, true, true);
				AUL_ConfigMgr.getInstance().addBitmapToCache(pdf,page);
			}
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			page.compress(Bitmap.CompressFormat.PNG, 80, stream);
			stream.close();		
			
			byte[] byteArray = stream.toByteArray();
			
			String base64 = Base64.encodeToString(byteArray,Base64.DEFAULT);
			String html = "<!DOCTYPE html><html><head></head><body bgcolor=\"#7f7f7f\"><img src=\"data:image/png;base64,"+base64+"\" vspace=10><br>";
			html += "</body></html>";

			final String htmlData = html;

			final AUL_PDFViewer viewer = this;

			activity.runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
					wb.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
					viewer.addView(wb,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				});

			} catch (Exception e)
			{
			// Failures are only logged, and the WebView is then never attached.
			AUL_Log.e("PDF Viewer", "", e);
			}
		}
	}
