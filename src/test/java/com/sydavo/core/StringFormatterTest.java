/*
 * Checks StringFormatter's text cleaning, in its instance and static forms, against worked inputs,
 * and the numbers it reads from text.
 */
package com.sydavo.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringFormatterTest {

    @Test
    public void freeTextBecomesADecimalString() {
        StringFormatter formatter = new StringFormatter();
        // Letters are dropped and the first decimal mark counts, comma or point: in a-1,2.5 the
        // comma becomes the point and the later point is dropped.
        assertEquals("-1.25", formatter.nsStringFormatter("a-1,2.5"));
        assertEquals("0.5", formatter.nsStringFormatter(".5"));
        assertEquals("0.5", formatter.nsStringFormatter(",5"));
        assertEquals("-0.0", formatter.nsStringFormatter("-"));
        assertEquals("1.23", formatter.nsStringFormatter("1.2.3"));
        // Text with no digit, or null, gives 0.
        assertEquals("0", formatter.nsStringFormatter("abc"));
        assertEquals("0", formatter.nsStringFormatter(null));
        assertEquals("0.5", StringFormatter.staticStringFormatter(",5"));
        assertEquals("-0.", StringFormatter.staticStringFormatter("-,"));
    }

    @Test
    public void numbersAreReadFromTextAndUnreadableTextGivesZero() {
        assertEquals(12.5, new StringFormatter().getDoubleFromString("12,5 V"), 0);
        assertEquals(-0.0003, StringFormatter.getStaticDoubleFromString("-0.0003"), 0);
        // Signs alone read as zero rather than failing.
        assertEquals(0, new StringFormatter().getDoubleFromString("--"), 0);
        assertEquals(0, StringFormatter.getStaticDoubleFromString(""), 0);
    }
}
