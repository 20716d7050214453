// Stand-in for com.sun.pdfview.PDFImage of the Android PDF renderer (andpdf): only its switch for
// drawing images, which the blank pages of the stand-in renderer do not use.
package com.sun.pdfview;

public class PDFImage {

	public static boolean sShowImages = false;
}
