/*
 * Round-trips the stored results through the export and import menu items. Export shares a zip
 * holding Export.xml through a content URI. Import takes a file back through the chooser and
 * reports imported and skipped counts in a dialog. The database is cleared between steps, so each
 * import starts from an empty list and its counts can be checked exactly. The last tests cover the
 * checks that refuse a file before anything is stored, and photos carried in the zip.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.Results;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    @Before
    public void storageIsMounted() {
        // The exports are read back from the external files directory, so each test runs with
        // external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Picks a file in the chooser that the import menu item opens; the chooser hands back a content URI. */
    private static void importFile(DataViewActivity list, File file) {
        shadowOf(list).clickMenuItem(R.id.menu_import);
        // The import item starts a chooser wrapping a GET_CONTENT request, which is checked before
        // the chosen file is handed back.
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The file comes back as a FileProvider content URI; getUriForFile throws unless the
        // authority, package name plus .provider, and the file's folder match a provider the app
        // declares.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, 
                new Intent().setData(FileProvider.getUriForFile(list, list.getPackageName() + ".provider", file)));
        TestUtil.idle();
    }

    private static void clearDatabase(DataViewActivity list) {
        // Clears through the menu and confirms the dialog, then asserts an empty list, so later
        // imports count from zero.
        shadowOf(list).clickMenuItem(R.id.menudbase_clear);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), TestUtil.rows(list));
    }

    private static String summary(DataViewActivity list) {
        // Reads the latest dialog as imported/skipped, for example 2/0 when both results are new.
        AlertDialog dialog = TestUtil.dialog();
        return ((android.widget.TextView) dialog.findViewById(R.id.import_count)).getText() + "/"
                + ((android.widget.TextView) dialog.findViewById(R.id.skipped_count)).getText();
    }

    @Test
    public void exportedResultsComeBackFromTheZipAndFromItsXmlOnce() throws Exception {
        DataViewActivity list = TestUtil.register();
        // The first row's uuid is kept so its curve can be counted after the import.
        String goodUuid = ((com.sydavo.pvlink.model.Results) ((android.widget.ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0)).uuid.get();
        shadowOf(list).clickMenuItem(R.id.menu_export);
        // Export starts a chooser whose wrapped intent is the SEND carrying the zip as its stream.
        Intent send = shadowOf(list).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The shared URI's last segment is the zip's file name in the external files directory.
        File zip = new File(list.getExternalFilesDir(null), shared.getLastPathSegment());
        assertTrue(zip.getName().endsWith("_PV200.zip"));
        assertTrue(new ZipFile(zip).getEntry("Export.xml") != null);

        clearDatabase(list);
        importFile(list, zip);
        // Both rows come back, and the first one's 49 curve points are still found by its old
        // uuid, so uuids survive export and import.
        assertEquals(Arrays.asList("1234", "2345"), TestUtil.rows(list));
        assertEquals(49, TestUtil.curvePoints(list, goodUuid));
        assertEquals("2/0", summary(list));

        clearDatabase(list);
        // Export also leaves Export.xml beside the zip, and importing it alone gives the same
        // rows.
        File xml = new File(list.getExternalFilesDir(null), "Export.xml");
        importFile(list, xml);
        assertEquals(Arrays.asList("1234", "2345"), TestUtil.rows(list));
        // Importing the same file again skips both results as already present, 0/2, and the curve
        // is not doubled.
        importFile(list, xml);
        assertEquals("0/2", summary(list));
        assertEquals(Arrays.asList("1234", "2345"), TestUtil.rows(list));
        assertEquals(49, TestUtil.curvePoints(list, goodUuid));
    }

    @Test
    public void aWrongExtensionIdentifierOrVersionIsRefusedWithAMessage() throws Exception {
        DataViewActivity list = TestUtil.register();
        clearDatabase(list);
        // The extension is checked first: a .txt is refused even though it holds XML.
        File text = new File(list.getFilesDir(), "results.txt");
        Files.write(text.toPath(), "<results/>".getBytes(StandardCharsets.UTF_8));
        importFile(list, text);
        assertEquals(list.getString(R.string.string_invalid_file_type), ShadowToast.getTextOfLatestToast());

        File other = new File(list.getFilesDir(), "other.xml");
        // Any identifier other than PV200 is refused, and the dialog still reports 0/0.
        Files.write(other.toPath(), "<results><result><identifier>EV100</identifier></result></results>".getBytes(StandardCharsets.UTF_8));
        importFile(list, other);
        assertEquals(list.getString(R.string.string_invalid_identifier), ShadowToast.getTextOfLatestToast());
        assertEquals("0/0", summary(list));

        // PV200 with a version the import does not accept is refused as an invalid format and adds
        // no rows.
        Files.write(other.toPath(), "<results><result><identifier>PV200</identifier><version>0.01</version></result></results>".getBytes(StandardCharsets.UTF_8));
        importFile(list, other);
        assertEquals(list.getString(R.string.string_format_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), TestUtil.rows(list));
    }

    @Test
    public void resultsWithoutCurveDataAreImported() throws Exception {
        DataViewActivity list = TestUtil.register();
        // Export writes Export.xml, which is then rewritten with every CurveData element removed.
        shadowOf(list).clickMenuItem(R.id.menu_export);
        File xml = new File(list.getExternalFilesDir(null), "Export.xml");
        String export = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // (?s) lets .*? run across lines, and the lazy match removes each CurveData element on its
        // own rather than everything from the first opening tag to the last closing one.
        Files.write(xml.toPath(), export.replaceAll("(?s)<CurveData>.*?</CurveData>", "").getBytes(StandardCharsets.UTF_8));
        clearDatabase(list);
        importFile(list, xml);
        assertEquals(Arrays.asList("1234", "2345"), TestUtil.rows(list));
        // Results without curves still import: 2/0.
        assertEquals("2/0", summary(list));
    }

    @Test
    public void aSharedPhotoIsZippedOnceAndAZipWithoutExportXmlIsRefused() throws Exception {
        DataViewActivity list = TestUtil.register();
        // A small file named photo.jpg in the internal files directory.
        Files.write(new File(list.getFilesDir(), "photo.jpg").toPath(), new byte[]{1, 2, 3});
        ResultsDataSource datasource = new ResultsDataSource(list);
        datasource.open();
        // Both results name the same photo, so the zip should hold it only once.
        for (Results result : datasource.findAll(null)) {
            result.photoFilename.set("photo.jpg");
            datasource.update(result);
        }
        datasource.close();
        // Sets the list filter to all before exporting.
        shadowOf(list).clickMenuItem(R.id.menufilter_all);
        shadowOf(list).clickMenuItem(R.id.menu_export);
        Uri shared = shadowOf(list).getNextStartedActivityForResult().intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        ZipFile zip = new ZipFile(new File(list.getExternalFilesDir(null), shared.getLastPathSegment()));
        // Export.xml comes first, then a single photo entry, though two results name it.
        assertEquals(Arrays.asList("Export.xml", "photo.jpg"), Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList()));
        // ZipFile.getName gives the path the zip was opened with, so this imports the same zip;
        // both results are already stored, hence 0/2.
        importFile(list, new File(zip.getName()));
        assertEquals("0/2", summary(list));

        // An archive with only a photo: nothing of the earlier import is read again.
        File photos = new File(list.getFilesDir(), "photos.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(photos));
        out.putNextEntry(new ZipEntry("photo.jpg"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        // The earlier summary dialog is kept; assertSame shows that the refused archive opens no
        // new summary.
        AlertDialog before = TestUtil.dialog();
        importFile(list, photos);
        assertEquals(list.getString(R.string.string_invalid_identifier), ShadowToast.getTextOfLatestToast());
        assertSame(before, TestUtil.dialog());
    }
}
