/*
 * Renders one test result as a PDF report with iText. createPDF opens the output file and the
 * document, stores the writer's page size in the static pagesize, and hands the open document to
 * createPDFData, which adds content from top to bottom. That content is a framed title, a
 * two-column details table built by createTable, JPEG snapshots of on-screen views drawn through
 * getBitmapFromView, an optional photo page and a footer. Each snapshot section catches its own
 * exceptions, so a view that cannot be drawn drops only its image. Labels come from m_context
 * string resources, and the static fonts and pagesize are shared by every call.
 */
package com.sydavo.pvlink.file;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.sydavo.pvlink.R;
import com.sydavo.pvlink.ResultDetailActivity;
import com.sydavo.pvlink.model.Results;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the PDF test report for a result.
 *
 */
public class CreatePDF extends ResultDetailActivity {

    /**
     * Shared Helvetica fonts: 24-point bold for the title and 12-point bold for subheadings and
     * footer lines.
     */
    private final static Font titleFont = new Font(Font.getFamily("HELVETICA"),
            24, Font.BOLD);
    private final static Font subFont = new Font(Font.getFamily("HELVETICA"),
            12, Font.BOLD);
    /**
     * A 4-point font, so a paragraph holding a single space in it adds only a small vertical gap.
     */
    private final static Font newline = new Font(Font.getFamily("HELVETICA"),
            4);
    /**
     * 12-point regular text used for every cell of the details table.
     */
    private final static Font tableFont = new Font(Font.getFamily("HELVETICA"),
            12);
    private final static Font smallFont = new Font(Font.getFamily("HELVETICA"),
            8);
    /**
     * Page size of the current writer, assigned in createPDF before createPDFData reads it;
     * createPDFData must not run before that assignment.
     */
    private static Rectangle pagesize;


    /**
     * Writes the report to DirectoryString/FinalOutputFile, creating the directory when needed.
     * The document is closed in finally, so whatever content was added before a DocumentException
     * or IOException is still flushed; the exception then goes on to the caller.
     */
    public static void createPDF(String DirectoryString, String FinalOutputFile,
                                 final Results finalOutputResults, View view, File photoFolder) throws DocumentException, IOException {
        // A Document built without arguments uses iText's default A4 page, so pagesize becomes 595
        // by 842 points.
        Document document = new Document();

        try {
            File directory = new File(DirectoryString);
            // mkdirs also creates missing parent folders; a folder that still does not exist shows
            // up as a FileNotFoundException from the FileOutputStream below.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(directory, FinalOutputFile);
            PdfWriter Writer;
            // The writer binds the document to the output file, so content added from here on ends
            // up in that file.
            Writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // Captured so that createPDFData can size the page frame and the view measurements to
            // the page.
            pagesize = Writer.getPageSize();

            // iText accepts content only after open, so this must come before createPDFData.
            document.open();

            createPDFData(document, finalOutputResults, view, photoFolder);

        } finally {
            document.close();
        }
    }

    /**
     * Adds every part of the report in page order to an already opened document; it reads the
     * static pagesize, so it is only valid when called from createPDF after that field is set.
     */
    private static void createPDFData(Document document, final Results finalOutputResults, View view, File photoFolder) throws DocumentException {

        {
            float newViewHeight = pagesize.getHeight();
            float newViewWidth = pagesize.getWidth();

            // Frame corners sit 20 points in from each page edge, for A4 from (20, 20) to (575,
            // 822); the same rect is added again on the photo page.
            Rectangle rect = new Rectangle(newViewWidth - 20, newViewHeight - 20, 20, 20);

            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(2);
            // The rectangle is drawn at its absolute page coordinates as a border of width 2
            // around the content area.
            document.add(rect);

            // A one-column table at 100 percent width gives the title a gray band across the full
            // text width.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.setSpacingBefore(5);
            table.setSpacingAfter(5);

            // /////////////////////////////title for results////////////////////////////
            String text = m_context.getString(R.string.pdf_cerificate);
            PdfPCell cell = new PdfPCell(new Phrase(text, titleFont));

            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setPaddingTop(0f);
            cell.setPaddingBottom(5f);
            cell.setBackgroundColor(new BaseColor(192, 192, 192));//gray color code
            table.addCell(cell);
            document.add(table);
            // Spacer of one space in the 4-point font; the same paragraph object is added again in
            // the footer.
            Paragraph paragraph = new Paragraph(new Phrase(" ", newline));
            document.add(paragraph);

            /////////////////////////////////create first table///////////////////////////////////////////////////////////
            document.add(createTable(finalOutputResults));

            String text2;
            Paragraph testResultText;
            // The two leading line breaks put blank lines between the details table and the
            // results heading.
            text2 = "\n\n" + m_context.getString(R.string.pdf_test_results);
            testResultText = new Paragraph(new Phrase(text2, subFont));

            testResultText.setAlignment(Element.ALIGN_LEFT);
            document.add(testResultText);

            ///////////Testing summary - First Bitmap (results)

            try {

                // Views are looked up in the passed view; an id that is not found gives null, and
                // the exception that follows skips only this image.
                TableLayout tab = (TableLayout) view.findViewById(R.id.measurement_table);
                View pdfview = view.findViewById(R.id.pdf_report_item);

                // A view that is not visible is made visible just for measuring and then set back
                // to GONE, so the on-screen layout is restored; pdfview ends GONE in both
                // branches.
                if (tab.getVisibility() == View.VISIBLE) {
                    pdfview.setVisibility(View.VISIBLE);
                    // The page sizes are passed as raw measure specs with no mode bits, which
                    // Android reads as UNSPECIFIED, so the measured height is the table's full
                    // natural height and not one capped at the page.
                    tab.measure((int) newViewWidth, (int) newViewHeight);

                    pdfview.setVisibility(View.GONE);
                } else {
                    tab.setVisibility(View.VISIBLE);
                    pdfview.setVisibility(View.VISIBLE);
                    tab.measure((int) newViewWidth, (int) newViewHeight);

                    tab.setVisibility(View.GONE);
                    pdfview.setVisibility(View.GONE);
                }

                // The snapshot uses the table's natural height but the width of the whole parent
                // view less 20 pixels.
                int heightView = tab.getMeasuredHeight();
                int widthView = view.getWidth() - 20;
                // getBitmapFromView draws into an RGB_565 bitmap, which has no alpha and starts
                // black, so a white background keeps empty areas from turning black.
                tab.setBackgroundColor(Color.WHITE);
                Bitmap b = getBitmapFromView(tab, widthView, heightView);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                // irradiation table, drawn to the right of the results table //
                TableLayout irrTable = (TableLayout) view.findViewById(R.id.irr_table_d);
                View irrTablePdf = view.findViewById(R.id.pdf_report_item_PDF);

                // Same measure-and-restore steps as for the results table, applied to the
                // irradiation table and its report container.
                if (irrTable.getVisibility() == View.VISIBLE) {
                    irrTablePdf.setVisibility(View.VISIBLE);
                    irrTable.measure((int) newViewWidth, (int) newViewHeight);

                    irrTablePdf.setVisibility(View.GONE);
                } else {
                    irrTable.setVisibility(View.VISIBLE);
                    irrTablePdf.setVisibility(View.VISIBLE);
                    irrTable.measure((int) newViewWidth, (int) newViewHeight);

                    irrTable.setVisibility(View.GONE);
                    irrTablePdf.setVisibility(View.GONE);
                }
                int heightIrradiationTable = irrTable.getMeasuredHeight();
                irrTable.setBackgroundColor(Color.WHITE);
                // The irradiation snapshot is stretched to exactly widthView by heightView, the
                // size of the results bitmap, so both have the same height on one row.
                Bitmap bIrradiationTable = Bitmap.createScaledBitmap(getBitmapFromView(irrTable, widthView, heightIrradiationTable), widthView, heightView, false);
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();

                // The combined bitmap is twice widthView wide and heightView high in b's RGB_565
                // config; b is drawn at x = 0 and the irradiation table starts at x =
                // b.getWidth().
                Bitmap temp = Bitmap.createBitmap(b.getWidth() + bIrradiationTable.getWidth(), b.getHeight(), b.getConfig());
                Canvas can = new Canvas(temp);

                can.drawBitmap(b, new Matrix(), null);
                can.drawBitmap(bIrradiationTable, b.getWidth(), 0, null);
                temp.compress(Bitmap.CompressFormat.JPEG, 100, stream2);

                byte[] bitmapData = stream2.toByteArray();
                Image image1 = Image.getInstance(bitmapData);
                // The target box uses fixed A4 constants and not the bitmap size: 595 - 75 = 520
                // points wide and 842 / 7, about 120 points high, and scaleAbsolute stretches the
                // combined snapshot to fill it.
                float usableWidth = PageSize.A4.getWidth();
                usableWidth = usableWidth - 75;//margins
                image1.scaleAbsolute(usableWidth, PageSize.A4.getHeight() / 7);
                image1.setAlignment(Image.ALIGN_CENTER);
                document.add(image1);

                // The two source bitmaps are released once the combined JPEG bytes exist; they
                // must not be drawn again after recycle.
                bIrradiationTable.recycle();
                b.recycle();


            } catch (Exception e) {
                // Any failure in this section, including a view that is not found, prints a
                // message to stderr and the report goes on without the results image.
                System.err.println(e.getMessage());
            }


            ///////////////////////curves - second bitmap
            try {
                // The curve view is measured with the same visibility toggle, but it has no
                // separate report container to show.
                LinearLayout llview = (LinearLayout) view.findViewById(R.id.curve_data);

                if (llview.getVisibility() == View.VISIBLE) {
                    llview.measure((int) newViewWidth, (int) newViewHeight);
                } else {
                    llview.setVisibility(View.VISIBLE);
                    llview.measure((int) newViewWidth, (int) newViewHeight);

                    llview.setVisibility(View.GONE);
                }

                // As with the results snapshot, the height is the curve view's natural height and
                // the width is the parent view less 20 pixels.
                int heightIVCurves = llview.getMeasuredHeight();
                int widthIVCurves = view.getWidth() - 20;
                llview.setBackgroundColor(Color.WHITE);
                Bitmap a = getBitmapFromView(llview, widthIVCurves, heightIVCurves);
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                a.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                byte[] bitmapData1 = stream1.toByteArray();
                Image imagecurves = Image.getInstance(bitmapData1);

                float usableWidth = PageSize.A4.getWidth();
                usableWidth = usableWidth - 75;//margins
                imagecurves.scaleAbsolute(usableWidth, PageSize.A4.getHeight() / 3);//bitmap occupies 1/3 of the A4 height
                imagecurves.setAlignment(Image.ALIGN_CENTER);
                document.add(imagecurves);


                ////////////////////create legends for each curve now
                LinearLayout llviewLegend = (LinearLayout) view.findViewById(R.id.curve_data_legend);

                if (llviewLegend.getVisibility() == View.VISIBLE) {

                    llviewLegend.measure((int) newViewWidth, (int) newViewHeight);
                } else {
                    llviewLegend.setVisibility(View.VISIBLE);
                    llviewLegend.measure((int) newViewWidth, (int) newViewHeight);

                    llviewLegend.setVisibility(View.GONE);
                }
                // The legend bitmap is three times the legend's measured height at its measured
                // width, and getBitmapFromView lays the legend out at that height.
                int heightLegend = llviewLegend.getMeasuredHeight();
                heightLegend = heightLegend * 3;
                int widthLegend = llviewLegend.getMeasuredWidth();
                llviewLegend.setBackgroundColor(Color.WHITE);
                Bitmap b1 = getBitmapFromView(llviewLegend, widthLegend, heightLegend);
                ByteArrayOutputStream stream12 = new ByteArrayOutputStream();
                b1.compress(Bitmap.CompressFormat.JPEG, 100, stream12);
                byte[] bitmapData12 = stream12.toByteArray();

                Image image12 = Image.getInstance(bitmapData12);
                // scaleToFit keeps the legend's aspect ratio inside a 100 by 75 point box, unlike
                // the scaleAbsolute calls used for the other images.
                image12.scaleToFit(100, 75);
                image12.setAlignment(Image.ALIGN_CENTER);
                document.add(image12);

                // Recycled only after their JPEG bytes have been handed to iText.
                a.recycle();
                b1.recycle();

            } catch (Exception e) {
                // A failure in the legend steps comes after the curve image was added, so the
                // curves can appear without a legend; a failure before that drops both.
                System.err.println(e.getMessage());
            }

            //test photo
            {
                // A null or empty photo name, or a name with no file in photoFolder, means no
                // photo page is added.
                String filename = finalOutputResults.photoFilename.get();

                if ((filename != null) && (!filename.isEmpty())) {
                    File photo = new File(photoFolder, filename);
                    if (finalOutputResults.photoFilename.get().length() > 0 && photo.exists()) {
                        document.newPage();       // photo goes on its own page


                        {
                            // The frame is added again because the new page starts without it.
                            document.add(rect);

                            try {
                                FileInputStream photoStream = new FileInputStream(photo);
                                // decodeStream returns null for a file it cannot decode; compress
                                // then throws and the catch leaves the new page with only its
                                // frame.
                                Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
                                photoStream.close();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                // Whatever format the photo is stored in, it is re-encoded as JPEG
                                // at quality 100 before iText reads it.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bitmapData1 = stream.toByteArray();

                                Image imagecurves = Image.getInstance(bitmapData1);

                                // The photo is stretched to 520 by about 281 points, whatever its
                                // own aspect ratio.
                                float usableWidth = PageSize.A4.getWidth();
                                usableWidth = usableWidth - 75; //margins

                                imagecurves.scaleAbsolute(usableWidth, PageSize.A4.getHeight() / 3); //bitmap occupies 1/3 of the A4 height
                                imagecurves.setAlignment(Image.ALIGN_CENTER);
                                document.add(imagecurves);

                                bitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }

            ////////////////////////////date and signatory - last bit
            //last 5 paragraphs


            document.add(paragraph);

            // The issue line shows the stored result datetime text, not the time the report is
            // made.
            text2 = m_context.getString(R.string.pdf_issued_on) + finalOutputResults.datetime.get();
            Paragraph issuedOnText = new Paragraph(new Phrase(text2, subFont));
            issuedOnText.setAlignment(Element.ALIGN_LEFT);
            document.add(issuedOnText);

            // The tester name comes from the app's default preferences; when SETTINGS_USERNAME was
            // never saved, the label is followed by nothing.
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(m_context);
            text2 = m_context.getString(R.string.pdf_tested_by) + appPrefs.getString("SETTINGS_USERNAME", "");
            testResultText = new Paragraph(new Phrase(text2, subFont));
            testResultText.setAlignment(Element.ALIGN_LEFT);
            document.add(testResultText);

            document.add(paragraph);

            text2 = m_context.getString(R.string.pdf_printed_from);
            testResultText = new Paragraph(new Phrase(text2, subFont));
            testResultText.setAlignment(Element.ALIGN_LEFT);
            document.add(testResultText);


        }


    }




    /**
     * Builds the details grid with two columns filled row by row, so the eight cells form four
     * rows: string ID and combiner, site and inverter, GPS and tester, module and number of
     * strings. iText prints only complete rows, so cells have to be added in pairs for the last
     * one to show.
     */
    private static PdfPTable createTable(Results finalOutputResults)
            throws BadElementException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100f);
        table.setSpacingBefore(5);
        table.setSpacingAfter(5);

        // lensorting is the length of the longer of the two padded left-column labels, string ID
        // and site.
        int lensorting = 0;
        if (m_context.getString(R.string.string_stringid).length()
                > m_context.getString(R.string.string_site).length())
            lensorting = m_context.getString(R.string.string_stringid).length();
        else
            lensorting = m_context.getString(R.string.string_site).length();

        // lensorting2 is the length of the longest of the combiner, location and tester labels;
        // the tester label only affects this width, since the tester cell uses a different string.
        int lensorting2 = 0;
        if (m_context.getString(R.string.string_combiner).length()
                > m_context.getString(R.string.string_location).length())
            lensorting2 = m_context.getString(R.string.string_combiner).length();
        else
            lensorting2 = m_context.getString(R.string.string_location).length();
        if (m_context.getString(R.string.string_tester).length()
                > lensorting2)
            lensorting2 = m_context.getString(R.string.string_tester).length();


        int intlens = lensorting;
        int intlens2 = lensorting2;

        // Two spaces past the longest label: if the string ID label is the longest at 10
        // characters, intlens is 12 and insertSpaces(12, 10) adds 2 spaces before its value.
        intlens = intlens + 2;
        intlens2 = intlens2 + 2;

        String tempText;
        String text2 = m_context.getString(R.string.string_stringid)
                + insertSpaces(intlens, m_context.getString(R.string.string_stringid).length())
                + finalOutputResults.stringID.get();
        PdfPCell cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        // A null combiner, site or inverter prints the localized not-available text; the string ID
        // is not checked this way, so a null there appears as the text null through string
        // concatenation.
        if (finalOutputResults.combiner.get() == null)
            tempText = m_context.getString(R.string.pdf_na);
        else
            tempText = finalOutputResults.combiner.get();
        text2 = m_context.getString(R.string.string_combiner)
                + insertSpaces(intlens2, m_context.getString(R.string.string_combiner).length())
                + tempText;

        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        ////////site
        if (finalOutputResults.site.get() == null)
            tempText = m_context.getString(R.string.pdf_na);
        else
            tempText = finalOutputResults.site.get();

        int labelOffset;
        // When the site label reads exactly Site:, two more spaces are added than its length alone
        // gives, otherwise one; with intlens 12, Site: gets insertSpaces(12, 5 - 2), which is 9
        // spaces.
        if (m_context.getString(R.string.string_site).equals("Site:"))
            labelOffset = 2;
        else
            labelOffset = 1;
        text2 = m_context.getString(R.string.string_site)
                + insertSpaces(intlens, m_context.getString(R.string.string_site).length() - labelOffset)
                + tempText;
        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        if (finalOutputResults.inverter.get() == null)
            tempText = m_context.getString(R.string.pdf_na);
        else
            tempText = finalOutputResults.inverter.get();

        // Same adjustment for the location label: three extra spaces when it reads exactly
        // Inverter:, two otherwise.
        if (m_context.getString(R.string.string_location).equals("Inverter:"))
            labelOffset = 3;
        else
            labelOffset = 2;
        text2 = m_context.getString(R.string.string_location)
                + insertSpaces(intlens2, m_context.getString(R.string.string_location).length()
                - labelOffset)
                + tempText;

        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

/////////////////////////////////// GPS Location
        String keyGPSLatitude = m_context.getString(R.string.pdf_lat);
        String keyGPSLongitude = m_context.getString(R.string.pdf_lng);

        String keyLocation1 = m_context.getString(R.string.field_gps);
        // Latitude and longitude appear as String.valueOf gives them, each after its label with
        // single spaces in between.
        text2 = keyLocation1 + " " + keyGPSLatitude + " "
                + String.valueOf(finalOutputResults.locLAT.get()) + " " + keyGPSLongitude + " "
                + String.valueOf(finalOutputResults.locLNG.get());
        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        //tester type
        String keyTesterType = m_context.getString(R.string.pdf_tester);
        String keySerialNO = m_context.getString(R.string.pdf_evse_serialno);
        // This cell holds only the tester and serial-number labels; no value from the result is
        // added.
        text2 = keyTesterType + "  " + keySerialNO;
        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        //module name
        String keyModuleName = m_context.getString(R.string.string_module);
        text2 = keyModuleName + " " + finalOutputResults.ModuleNames.get();
        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        String keyNoOfStrings = m_context.getString(R.string.string_no_of_strings);
        // NoOfModules is shown after the number-of-strings label, two spaces apart.
        text2 = keyNoOfStrings + "  "
                + String.valueOf(finalOutputResults.NoOfModules.get());
        cell = new PdfPCell(new Phrase(text2, tableFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPadding(5f);
        table.addCell(cell);

        return table;

    }


    /**
     * Returns stringstocompare minus currentstringlen spaces, so (12, 10) gives two; a zero or
     * negative difference gives an empty string, and a label longer than the target is never cut.
     */
    private static String insertSpaces(int stringstocompare, int currentstringlen) {
        String text2;
        text2 = "";
        for (int i = stringstocompare - currentstringlen; i > 0; i--) {
            text2 = text2 + " ";
        }
        return text2;
    }

    /**
     * Lays view out at exactly newWidth by newHeight pixels and draws it into a new RGB_565 bitmap
     * of that size, which the caller owns and recycles. The layout call replaces the view's
     * current bounds, and translating by the scroll offset draws the content from its top-left
     * corner instead of from its scrolled position. A width or height of zero or less makes
     * createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view, int newWidth, int newHeight) {
        int specWidth = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY);
        int specHeight = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY);
        view.measure(specWidth, specHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(returnedBitmap);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        return returnedBitmap;
    }
}
