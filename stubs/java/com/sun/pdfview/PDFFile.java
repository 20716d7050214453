// Stand-in for com.sun.pdfview.PDFFile of the Android PDF renderer (andpdf). No PDF renderer is
// rebuilt: it checks the %PDF header, counts the "/Type /Page" objects and takes the page size
// from the first /MediaBox (612x792 points without one). Its pages render blank.
package com.sun.pdfview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.andpdf.nio.ByteBuffer;

public class PDFFile {

	/** A page object; the lookahead leaves out the /Pages tree nodes. */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

	private int numPages;
	private float pageWidth = 612;
	private float pageHeight = 792;

	public PDFFile(ByteBuffer buf) throws IOException {
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException("This may not be a PDF File");
		}
		Matcher page = PAGE.matcher(text);
		while (page.find()) {
			numPages++;
		}
		Matcher box = MEDIA_BOX.matcher(text);
		if (box.find()) {
			pageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
			pageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
		}
	}

	/** The page numbered from 1, or null if the document has no such page. */
	public PDFPage getPage(int pagenum, boolean wait) {
		if (pagenum < 1 || pagenum > numPages) {
			return null;
		}
		// The wait argument is ignored here. In the library, true waits until the page has been
		// parsed.
		return new PDFPage(pageWidth, pageHeight);
	}
}
