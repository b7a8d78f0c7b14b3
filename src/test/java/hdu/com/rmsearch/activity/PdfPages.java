/*
 * Robolectric shadow for PdfDocument. startPage gives each page a white bitmap and returns a real
 * Page whose canvas draws into that bitmap. finishPage and close do nothing, so the bitmaps stay
 * in pages in startPage order until writeTo. writeTo turns them into a PDF 1.4 with one full-page
 * JPEG image per page.
 */
package hdu.com.rmsearch.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native part of the platform's PdfDocument, which Robolectric lacks: each page
 * is drawn on a white bitmap, and the document is written as a PDF of one JPEG image per page.
 */
@Implements(PdfDocument.class)
public class PdfPages {
    /**
     * The index of a page here sets its object numbers in writeTo.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * Empty, so that no native document is made.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        // Page width and height are used directly as pixel sizes.
        Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent, and JPEG has no alpha, so the page is painted white first.
        page.eraseColor(Color.WHITE);
        pages.add(page);
        // Page's constructor is not public. It is reached by reflection so that the caller's
        // drawing on the page canvas lands in the stored bitmap.
        Constructor<PdfDocument.Page> make = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        make.setAccessible(true);
        return make.newInstance(new Canvas(page), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
    }

    /**
     * Object layout: 1 is the catalog and 2 is the page tree. Page i uses 3+3i for the page, 4+3i
     * for the content and 5+3i for the image. With two pages, Kids is "3 0 R 6 0 R" and page 1
     * uses objects 7 and 8.
     */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Written to memory first, so that each object's byte offset for the xref table is simply
        // pdf.size().
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        text(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Object 2 must list every page before any page is written, so Kids is built first.
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Scales the unit image square to w by h at the origin and draws Im0, with q and Q
            // saving and restoring the graphics state.
            byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            // These three calls must stay in this order, because object() numbers objects by call
            // count.
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>", null);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>", jpeg.toByteArray());
        }
        int xref = pdf.size();
        // One entry more than there are objects, for the free entry 0. One page gives 5 objects
        // and "0 6".
        text(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation and "n".
            text(pdf, String.format("%010d 00000 n \n", offset));
        }
        text(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    /**
     * The object number is the object's 1-based position in offsets. Stream bytes go raw between
     * stream and endstream, and their count must match the Length in the dictionary.
     */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        text(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            text(pdf, "stream\n");
            pdf.write(stream);
            text(pdf, "\nendstream\n");
        }
        text(pdf, "endobj\n");
    }

    private static void text(ByteArrayOutputStream pdf, String text) throws IOException {
        // All text here is ASCII, so a character count equals the byte count the offsets rely on.
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
