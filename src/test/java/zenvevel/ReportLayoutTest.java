/*
 * Lays out the test report once in TEST mode, then checks the page images in two ways. The shows
 * method draws the expected text plainly at a column's baseline and compares that column's box
 * pixel for pixel. The inkBounds and solidRow methods scan a head column's box for non-white
 * pixels to find vertical placement, underlines and strike lines. column converts a name and band
 * into the PrintColumn whose position and size all of these methods use.
 */
package zenvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report of src/test/resources laid out by PrintingInterfaceTable and read off its page images.
 */
class ReportLayoutTest {

    static Printing prt;

    @BeforeAll
    static void layOut() throws Exception {
        prt = new PrintingInterfaceTable("", "src/test/resources/master.xml", "src/test/resources/detail.xml").init(RunMode.TEST);
    }

    static PrintColumn column(String name, Position p) {
        // Any position other than HEAD or FOOT reads the detail band.
        PrintingPosition band = p == Position.HEAD ? prt.head : p == Position.FOOT ? prt.foot : prt.detail;
        return band.column[prt.indexOf(name, p)];
    }

    static boolean ink(BufferedImage page, int x, int y) {
        // The alpha channel is masked off, so any pixel whose colour is not pure white counts as
        // ink.
        return (page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
    }

    /** Whether the column's box on the page holds just what a plain draw of the text at its baseline gives. */
    static boolean shows(int page, String name, Position p, int row, String text) {
        PrintColumn pc = column(name, p);
        // Detail columns are offset by the head height plus one detail height per row before the
        // given row. Head and foot columns use their top as it stands.
        int top = (int) (pc.top + (p == Position.DETAIL ? prt.head.height + row * prt.detail.height : 0));
        BufferedImage want = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = want.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 300);
        g.setColor(pc.font.color);
        g.setFont(new Font(prt.font.name, Font.PLAIN, prt.font.size));
        g.drawString(text, pc.left, top + pc.height);
        // The compared area runs 6 rows past the bottom of the box, so ink drawn under the
        // baseline must match as well. Pixels outside the box are not checked, and an empty text
        // requires the box to be blank.
        for (int y = top; y < top + pc.height + 6; y++) {
            for (int x = (int) pc.left; x < pc.left + pc.width; x++) {
                if (prt.buffImage[page].getRGB(x, y) != want.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Where the ink lies in the head column's box on the first page, edges included. */
    static Rectangle inkBounds(String name) {
        PrintColumn pc = column(name, Position.HEAD);
        Rectangle r = null;
        for (int y = (int) pc.top; y < pc.top + pc.height + 6; y++) {
            for (int x = (int) pc.left; x < pc.left + pc.width; x++) {
                if (ink(prt.buffImage[0], x, y)) {
                    // Rectangle.add puts the right and bottom edges on the added point, so the
                    // width is maxX minus minX. Ink spans columns r.x through r.x + r.width
                    // inclusive. The result is null when the box has no ink, and solidRow would
                    // then throw.
                    if (r == null) {
                        r = new Rectangle(x, y, 0, 0);
                    }
                    r.add(x, y);
                }
            }
        }
        return r;
    }

    /** The first row of the head column's ink that runs unbroken from its left to its right edge, or -1. */
    static int solidRow(String name) {
        Rectangle r = inkBounds(name);
        for (int y = r.y; y <= r.y + r.height; y++) {
            int x = r.x;
            // A row counts only if every column from r.x to r.x + r.width is ink. Text glyphs
            // alone rarely fill a whole row, but an underline or strike line spanning the text
            // does.
            while (x <= r.x + r.width && ink(prt.buffImage[0], x, y)) {
                x++;
            }
            if (x > r.x + r.width) {
                return y;
            }
        }
        return -1;
    }

    @Test
    void bandsShowTheirValuesAndTotalsRunUpToEachPage() {
        // Page 0 holds detail rows with amt 100.00 and 200.00, and page 1 holds 300.50. The foot
        // totals run across pages: sum goes 300.00 then 600.50, and count goes 2 then 3.
        assertEquals(2, prt.totalPage);
        assertTrue(shows(0, "title", Position.HEAD, 0, "HHHH"));
        assertTrue(shows(1, "name", Position.HEAD, 0, "Somchai"));
        assertTrue(shows(0, "no", Position.DETAIL, 1, "2"));
        assertTrue(shows(0, "amt", Position.DETAIL, 1, "200.00"));
        assertTrue(shows(1, "no", Position.DETAIL, 0, "3"));
        assertTrue(shows(1, "amt", Position.DETAIL, 0, "300.50"));
        assertTrue(shows(0, "sum", Position.FOOT, 0, "300.00"));
        assertTrue(shows(0, "count", Position.FOOT, 0, "2"));
        assertTrue(shows(1, "sum", Position.FOOT, 0, "600.50"));
        assertTrue(shows(1, "sumc", Position.FOOT, 0, "1,201.00"));
        assertTrue(shows(1, "count", Position.FOOT, 0, "3"));
        assertTrue(shows(0, "hidden", Position.FOOT, 0, ""));
    }

    @Test
    void computeColumnsEvaluateWithTheirFormatAndReadRenderedColumns() {
        // twice doubles amt: 100.00 gives 200.00, and 300.50 gives 601.00.
        assertTrue(shows(0, "twice", Position.DETAIL, 0, "200.00"));
        assertTrue(shows(1, "twice", Position.DETAIL, 0, "601.00"));
        assertTrue(shows(0, "plus", Position.DETAIL, 1, "401"));
    }

    @Test
    void hideIfEmptyDrawsNothingForAnEmptyValue() {
        PrintColumn pc = column("note", Position.DETAIL);
        int top = (int) (prt.head.height + pc.top) + 1;
        // The pixel just inside the note box is red in row 0. In row 1, whose note is empty, the
        // same pixel stays white.
        assertEquals(Color.RED.getRGB(), prt.buffImage[0].getRGB((int) pc.left + 1, top));
        assertEquals(Color.WHITE.getRGB(), prt.buffImage[0].getRGB((int) pc.left + 1, top + (int) prt.detail.height));
    }

    @Test
    void valignMiddleRaisesTheTextInATallBox() {
        // mid's ink must end more than 5 pixels above where title's ink ends.
        assertTrue(inkBounds("mid").getMaxY() < inkBounds("title").getMaxY() - 5);
    }

    @Test
    void underlineAndStrikeAreDrawn() {
        int baseline = (int) (column("under", Position.HEAD).top + column("under", Position.HEAD).height);
        // Plain title text never forms a solid row. The underline lies at or below the baseline,
        // and the strike line lies above it.
        assertEquals(-1, solidRow("title"));
        assertTrue(solidRow("under") >= baseline);
        int strike = solidRow("strike");
        assertTrue(strike > 50 && strike < baseline);
    }

    @Test
    void defaultColumnTakesTheReportsStyleAndColour() {
        PrintColumn pc = column("dflt", Position.HEAD);
        // With no style of its own, dflt still gets an underline at or below its baseline, and
        // blue pixels inside its box.
        assertTrue(solidRow("dflt") >= pc.top + pc.height);
        boolean blue = false;
        for (int y = (int) pc.top; y < pc.top + pc.height; y++) {
            for (int x = (int) pc.left; x < pc.left + pc.width; x++) {
                blue |= prt.buffImage[0].getRGB(x, y) == Color.BLUE.getRGB();
            }
        }
        assertTrue(blue);
    }
}
