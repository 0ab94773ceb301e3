/*
 * Exports test results as a zip archive. exportResults turns each Results object, plus its curve
 * rows read through ResultsDataSource, into one result element of a single JDOM document. When
 * external storage is mounted, that document is written as Export.xml in the app's external files
 * folder and packed, together with the results' photos from the internal files folder, into
 * zipName in the same external folder. The return value is the zip's path, or null when storage is
 * not mounted or the XML or the archive cannot be written.
 */
package com.sydavo.pvlink.file;

import android.content.Context;
import android.os.Environment;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ResultsExporter {

    /**
     * Written into every result element, so a reader of the file can tell its producer and layout
     * version.
     */
    public static final String EXPORT_IDENTIFIER = "PV200";
    public static final String EXPORT_FORMAT_VERSION = "0.02";

    /**
     * Element names of the XML layout; the curve names get a point index appended, as in CurveV0.
     */
    public static final String DOCUMENT_TAG = "results";
    public static final String RESULT_TAG = "result";
    public static final String IDENTIFIER = "identifier";
    public static final String VERSION = "version";
    public static final String RESULT_DATETIME = "datetime";
    public static final String RESULT_UUID = "uuid";
    public static final String RESULT_STRING_ID = "stringId";
    public static final String RESULT_COMBINER = "combiner";
    public static final String RESULT_SITE = "site";
    public static final String RESULT_INVERTER = "inverter";
    public static final String RESULT_PHOTO_FILENAME = "photoFilename";
    public static final String RESULT_LOC_TYPE = "locType";
    public static final String RESULT_LOC_LAT = "locLAT";
    public static final String RESULT_LOC_LNG = "locLNG";
    public static final String RESULT_TEST_RESULT = "testResult";
    public static final String RESULT_HARDWARE_VERSION = "HardwareVersion";
    public static final String RESULT_FIRMWARE_VERSION = "FirmwareVersion";
    public static final String RESULT_FIRMWARE_DATE = "FirmwareDate";
    public static final String RESULT_CALIBRATION_DATE = "LastCalibrationDate";
    public static final String RESULT_SERIAL_NUM = "SerialNum";

    public static final String RESULT_AUTO_TEST_TAG = "AutoTest";
    public static final String RESULT_VOC = "Voc";
    public static final String RESULT_ISC = "Isc";
    public static final String RESULT_VMPP = "Vmpp";
    public static final String RESULT_IMPP = "Impp";
    public static final String RESULT_IRR = "Irr";
    public static final String RESULT_CELL_TEMP = "CellTemp";
    public static final String RESULT_AMBIENT = "AmbienTemp";
    public static final String RESULT_FILL_FACTOR = "FillFactor";
    public static final String RESULT_MODULE_NAME = "ModuleName";
    public static final String RESULT_NO_OF_MODULES = "NoOfModules";

    public static final String RESULT_CURVE_TAG = "CurveData";
    public static final String RESULT_CURVE_V = "CurveV";
    public static final String RESULT_CURVE_I = "CurveI";
    public static final String RESULT_CURVE_IRR = "CurveIrr";
    private static final String FILENAME = "Export.xml";
    private static final String FILENAMEVIEWER = "ExportViewer.html";

    private static final int BUFFER = 2048;
    private static final String LOGTAG = "PVAPP";
    /**
     * Reassigned with each result's curve rows during exportResults; being static, this list is
     * shared by all instances.
     */
    public static ArrayList<CurveResults> curveData = new ArrayList<>();
    public static ArrayList<Double> curveIData = new ArrayList<>();
    public static ArrayList<Double> curveVData = new ArrayList<>();
    public static ArrayList<Double> curveGData = new ArrayList<>();
    CurveResults curveResults;
    /**
     * Orders curve rows by curveId ascending, so point index i in the XML follows that order.
     */
    private String orderQuery = "curveId ASC";

    /**
     * Builds the whole document in memory before any file is touched, so the curve lookups run
     * even when storage later turns out not to be mounted.
     */
    public String exportResults(Context context, String zipName, List<Results> allResults) {
        String zipFileName = null;
        Element exportRootElement = new Element(DOCUMENT_TAG);

        Document doc = new Document(exportRootElement);

        for (Results result : allResults) {
            Element resultEle = new Element(RESULT_TAG);

            resultEle.addContent(new Element(IDENTIFIER).setText(EXPORT_IDENTIFIER));
            resultEle.addContent(new Element(VERSION).setText(EXPORT_FORMAT_VERSION));

            // Each field is stored as element text; the location and test result values pass
            // through String.valueOf first.
            resultEle.addContent(new Element(RESULT_DATETIME).setText(result.datetime.get()));
            resultEle.addContent(new Element(RESULT_UUID).setText(result.uuid.get()));
            resultEle.addContent(new Element(RESULT_STRING_ID).setText(result.stringID.get()));
            resultEle.addContent(new Element(RESULT_COMBINER).setText(result.combiner.get()));
            resultEle.addContent(new Element(RESULT_SITE).setText(result.site.get()));
            resultEle.addContent(new Element(RESULT_INVERTER).setText(result.inverter.get()));
            resultEle.addContent(new Element(RESULT_PHOTO_FILENAME).setText(result.photoFilename.get()));
            resultEle.addContent(new Element(RESULT_LOC_TYPE).setText(result.locType.get()));
            resultEle.addContent(new Element(RESULT_LOC_LAT).setText(String.valueOf(result.locLAT.get())));
            resultEle.addContent(new Element(RESULT_LOC_LNG).setText(String.valueOf(result.locLNG.get())));
            resultEle.addContent(new Element(RESULT_TEST_RESULT).setText(String.valueOf(result.testResult.get())));

            // The automatic test's measured values are nested in their own AutoTest child of the
            // result.
            Element autotestresult = new Element(RESULT_AUTO_TEST_TAG);
            autotestresult.addContent(new Element(RESULT_VOC).setText(result.Voc.get()));
            autotestresult.addContent(new Element(RESULT_ISC).setText(result.Isc.get()));
            autotestresult.addContent(new Element(RESULT_VMPP).setText(result.Vmpp.get()));
            autotestresult.addContent(new Element(RESULT_IMPP).setText(result.Impp.get()));
            autotestresult.addContent(new Element(RESULT_IRR).setText(result.Irr.get()));
            autotestresult.addContent(new Element(RESULT_CELL_TEMP).setText(result.TempCell.get()));
            autotestresult.addContent(new Element(RESULT_AMBIENT).setText(result.TempAmbient.get()));
            autotestresult.addContent(new Element(RESULT_FILL_FACTOR).setText(result.FillFactor.get()));
            autotestresult.addContent(new Element(RESULT_MODULE_NAME).setText(result.ModuleNames.get()));
            autotestresult.addContent(new Element(RESULT_NO_OF_MODULES).setText(String.valueOf(result.NoOfModules.get())));
            resultEle.addContent(autotestresult);
            /////////////////////////////////////////////////   CURVE DATA /////////////////////////////////////////////

            String testquery = "pvresultId =\"" + result.uuid.get() + "\"";
            // The filter selects curve rows whose pvresultId equals this result's uuid, with the
            // uuid wrapped in double quotes.
            curveData = ResultsDataSource.findFilteredCurve(testquery, orderQuery, context);

            curveResults = new CurveResults();

            Element curvResult = new Element(RESULT_CURVE_TAG);
            // Each point adds three sibling elements whose names carry its index, so three points
            // give CurveV0 through CurveIrr2; a result without curve rows gets an empty CurveData
            // element.
            for (int i = 0, numCurveResults = curveData.size(); i < numCurveResults; i++) {
                curveResults = curveData.get(i);
                curvResult.addContent(new Element(RESULT_CURVE_V + i).setText(String.valueOf(curveResults.CV.get())));
                curvResult.addContent(new Element(RESULT_CURVE_I + i).setText(String.valueOf(curveResults.CI.get())));
                curvResult.addContent(new Element(RESULT_CURVE_IRR + i).setText(String.valueOf(curveResults.CG.get())));
            }
            resultEle.addContent(curvResult);


            doc.getRootElement().addContent(resultEle);
        }
        // When external storage is not mounted, nothing is written and null is returned, as it is
        // when the XML or the zip could not be written.
        if (checkExternalStorage()) {
            // createFile leaves an empty file at the zip path and returns that path, which
            // zipFiles later overwrites.
            zipFileName = createFile(context, zipName);
            ArrayList<String> photoNames = new ArrayList<>();
            // The XML path is the first archive entry; when it is null, the check below stops
            // before zipping.
            String filename = saveToXmlFile(context, doc);
            photoNames.add(filename);
            // Photos are read from the internal files folder, while the XML and the zip sit in
            // external storage.
            File photoFolder = context.getFilesDir();
            for (Results result : allResults) {
                if (result.photoFilename.get() != null && !result.photoFilename.get().isEmpty()) {
                    String photoName = photoFolder + "/" + result.photoFilename.get();
                    // A photo shared by several results goes into the archive once.
                    if (!photoNames.contains(photoName)) photoNames.add(photoName);
                }
            }
            String[] files = photoNames.toArray(new String[photoNames.size()]);
            // Short-circuiting on a null XML path keeps zipFiles from getting a null file name;
            // either failure makes the method return null.
            if (filename == null || !zipFiles(files, zipFileName)) {
                zipFileName = null;
            }
        }
        return zipFileName;
    }

    /**
     * Writes the document in JDOM's pretty format to Export.xml, replacing any earlier export, and
     * returns its path, or null after an IOException.
     */
    private String saveToXmlFile(Context context, Document results) {
        FileOutputStream out = null;
        File myExternalFile = null;
        String xmlFileName = null;

        try {
            String appStorageDir = context.getExternalFilesDir(null).getAbsolutePath();
            myExternalFile = new File(appStorageDir, FILENAME);
            xmlFileName = appStorageDir + "/" + FILENAME;

            out = new FileOutputStream(myExternalFile);
            XMLOutputter outputter = new XMLOutputter();
            outputter.setFormat(Format.getPrettyFormat());

            outputter.output(results, out);
            out.close();

        } catch (IOException ex) {
            xmlFileName = null;
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

        return xmlFileName;
    }

    /**
     * Opens and closes a stream on zipName so that an empty file exists there, truncating an
     * earlier one; an IOException is ignored and the path is still returned.
     */
    private String createFile(Context context, String zipName) {
        FileOutputStream creatFile = null;
        File myExternalFile = null;
        String filePath = null;

        try {
            String appStorageDir = context.getExternalFilesDir(null).getAbsolutePath();
            myExternalFile = new File(appStorageDir, zipName);
            filePath = appStorageDir + "/" + zipName;
            creatFile = new FileOutputStream(myExternalFile);
            creatFile.close();

        } catch (IOException ex) {
        }

        return filePath;
    }


    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount or a removed card gives false.
     */
    private boolean checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each entry is named after the text following the last "/" in its path, so the archive is
     * flat. Two inputs with the same name make putNextEntry throw ZipException; like any read or
     * write error, it closes the streams and gives false.
     */
    public boolean zipFiles(String[] _files, String zipFileName) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            // Opening the output creates the archive file or truncates an existing one.
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            // One 2048-byte buffer is reused for every file copied.
            byte[] data = new byte[BUFFER];
            for (int i = 0; i < _files.length; i++) {
                // A path that does not exist, such as a photo removed from disk, throws here, and
                // the whole archive is reported as failed.
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Each input is closed before the next one is opened.
                origin.close();
            }
            // Closing the zip stream finishes the last entry and writes the archive's central
            // directory; without it the file would not open as a zip.
            out.close();
        } catch (Exception e) {
            try {
                if (origin != null) origin.close();
                if (out != null) out.close();
            } catch (IOException ex) {
            }
            return false;
        }
        return true;
    }
}
