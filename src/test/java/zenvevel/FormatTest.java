/*
 * Each test passes a column name or expression of row 0 through x, which evaluates it as a
 * detail-band COMPUTE column with the given format, then compares the returned text. The last test
 * reads the date column directly instead. All tests share one XmlHandle and one Printing, built
 * from data.xml when the class loads.
 */
package zenvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Formats and expressions as a COMPUTE column reaches them, through Printing.doysRegex on row 0 of
 * the test data.
 */
class FormatTest {

    static XmlHandle data = new XmlHandle("src/test/resources/data.xml");
    static Printing prt = new Printing(data);

    /**
     * Only the text, format and decimal digits vary between calls. The second argument is always
     * "x" and the row is always 0.
     */
    static String x(String text, Format format, int decDigit) {
        return prt.doysRegex(text, "x", format, decDigit, 0, ColumnType.COMPUTE, Position.DETAIL);
    }

    @Test
    void numberFormats() {
        assertEquals("1,234.50", x("money", Format.DEC, 2));
        assertEquals("1,234.50", x("money", Format.DEC_POINT, 2));
        // The padded formats fill to a fixed width. For example, 7 stars plus "1,234.50" makes 15
        // characters, 10 plus signs plus 8 characters makes 18, and 11 minus signs plus "12.50"
        // makes 16.
        assertEquals("*******1,234.50", x("money", Format.STAR_DEC_FIRST, 0));
        assertEquals("*******1,234.50", x("money", Format.STAR_NEW_DEC_FIRST, 0));
        assertEquals("++++++++++1,234.50", x("money", Format.PLUS_DEC_FIRST, 0));
        assertEquals("-----------12.50", x("neg", Format.MINUS_DEC_FIRST, 0));
    }

    @Test
    void dateFormatsGiveTheBuddhistYear() {
        // The year shown is the stored 2024 plus 543, which gives 2567.
        assertEquals("15/01/2567", x("date", Format.TDATE, 0));
        assertEquals("15 มกราคม 2567", x("date", Format.MTHAI_DATE, 0));
        assertEquals("13:45:30", x("date", Format.TIME, 0));
        assertEquals("10", x("period", Format.PERIOD_COUNT, 0));
    }

    @Test
    void thaiWords() {
        assertEquals("หนึ่งพันสองร้อยสามสิบสี่บาทห้าสิบสตางค์", x("money", Format.THAIBATH, 0));
        assertEquals("หนึ่งพันห้าร้อยบาทห้าสิบสตางค์", x("long", Format.THAIBATH, 0));
        assertEquals("หนึ่งพันสองร้อยสามสิบสี่บาทห้าสิบเจ็ดสตางค์", x("three", Format.THAIBATH, 0));
        assertEquals("สามร้อยบาทถ้วน", x("d", Format.THAIBATH, 0));
        assertEquals("สิบล้านบาทถ้วน", x("tenm", Format.THAIBATH, 0));
        assertEquals("สิบเอ็ดล้านบาทถ้วน", x("elevenm", Format.THAIBATH, 0));
        assertEquals("ยี่สิบเอ็ด", x("word", Format.THAIWORD, 0));
    }

    @Test
    void codesAndLevels() {
        assertEquals("123-4-567890-1", x("acc", Format.DEPT_ACC_MHD, 0));
        assertEquals("12345678-90", x("contract", Format.LOANCONTRACT, 0));
        assertEquals("", x("zero", Format.LEVEL, 0));
        assertEquals("21", x("word", Format.LEVEL, 0));
    }

    @Test
    void expressions() {
        // These results imply d is 300 and e is 100: d+e at two digits gives 400.00, and d-e gives
        // 200. When one operand is text, the expression stays text with e replaced by 100.
        assertEquals("400.00", x("d+e", Format.DEC, 2));
        assertEquals("200", x("d-e", Format.DEFAULT, 0));
        assertEquals("Somchai+100", x("name + e", Format.DEFAULT, 0));
    }

    @Test
    void datesFallBackToTheDefault() throws Exception {
        // Parsing with Locale.US keeps the Gregorian calendar, so when equals the instant stored
        // in the date column. The name column does not parse as a date, so it returns the
        // fallback.
        Date when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-15 13:45:30");
        Date fallback = new Date(0);
        assertEquals(when, data.getItemDateTryCatch(0, "date", fallback));
        assertEquals(fallback, data.getItemDateTryCatch(0, "name", fallback));
    }
}
