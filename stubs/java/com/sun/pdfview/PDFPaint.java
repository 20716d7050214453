// Stand-in for com.sun.pdfview.PDFPaint of the Android PDF renderer (andpdf): only its anti-alias
// switch, which the blank pages of the stand-in renderer do not use.
package com.sun.pdfview;

public class PDFPaint {

	public static boolean s_doAntiAlias = false;
}
