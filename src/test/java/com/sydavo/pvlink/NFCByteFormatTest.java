/*
 * Checks NFCByteFormat's field decoders against fixed hex strings, and its parse of a stored tag
 * image. The image holds one line of hex per block, in the form AddNewActivity builds from a tag.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydavo.pvlink.model.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NFCByteFormatTest {

    private static String[] image() throws Exception {
        // The image is read fresh on each call, so each case below edits its own copy.
        return Files.readAllLines(Paths.get("src/test/resources/tags/measurement.txt")).toArray(new String[0]);
    }

    @Test
    public void decoders() {
        NFCByteFormat format = new NFCByteFormat(new Results());
        // Only the first case goes through rearangeByteInOrder; the others are passed to
        // PatVal2Float as they stand.
        assertEquals(12.34, format.PatVal2Float(format.rearangeByteInOrder("D28410")), 1e-9);
        assertEquals(9999, format.PatVal2Float("103FFF"), 0);
        assertEquals(0, format.PatVal2Float("2084D2"), 0);
        assertEquals("2.0", format.convertByteToFloat("000040"));
        assertEquals("2.0", format.convertByteToFloat("40"));
        assertEquals("-0.25", format.convertByteToFloat("0080BE"));
        // All-zero bytes give the string 0, not 0.0.
        assertEquals("0", format.convertByteToFloat("000000"));
        assertEquals(4660, format.parseU16("3412"));
        // A field whose start lies after its end runs on into the next block.
        String[] blocks = {"AC 8F 10 55", "40 10 00 00"};
        // Offsets count hex characters of a block with its spaces removed, end exclusive: 0 to 8
        // is the whole first block.
        assertEquals("AC8F1055", format.getStringFromArray(blocks, 0, 0, 8));
        // From character 6 of block 0 to character 4 of the next: 55, then 4010.
        assertEquals("554010", format.getStringFromArray(blocks, 0, 6, 4));
    }

    @Test
    public void aMeasurementParsesAndEveryLayoutCheckRefusesTheRest() throws Exception {
        Results result = new Results();
        // parseToResult returns false when the lines hold a measurement; the second argument is
        // the number of blocks read.
        assertFalse(new NFCByteFormat(result).parseToResult(image(), "28"));
        assertEquals("7.75", result.Impp.get());
        // The curve lands in AddNewActivity's shared static lists, and this parse put three points
        // there.
        assertEquals(3, AddNewActivity.curveVData.size());

        String[] emptyCurve = image();
        emptyCurve[16] = "FF FF FF FF";
        // Each refusal case changes one block of a fresh image, so that change alone makes
        // parseToResult return true.
        assertTrue(new NFCByteFormat(new Results()).parseToResult(emptyCurve, "28"));
        String[] version = image();
        version[1] = "00 02 00 00";
        assertTrue(new NFCByteFormat(new Results()).parseToResult(version, "28"));
        String[] testType = image();
        testType[10] = "00 00 20 00";
        assertTrue(new NFCByteFormat(new Results()).parseToResult(testType, "28"));
        // Three points need 16 + 3 × 4 blocks.
        assertTrue(new NFCByteFormat(new Results()).parseToResult(image(), "27"));
    }
}
