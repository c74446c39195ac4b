package zenvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The preview as its two starts open it, its buttons, and printing. Needs a display (xvfb-run).
 */
class PrintingJobsTest {

    static final String MASTER = "src/test/resources/master.xml";
    static final String DETAIL = "src/test/resources/detail.xml";
    static Printing prt;

    @BeforeAll
    static void layOut() throws Exception {
        prt = new PrintingInterfaceTable("", MASTER, DETAIL).init(RunMode.TEST);
    }

    @AfterEach
    void closeWindows() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && test.test(type.cast(k))) {
                return type.cast(k);
            }
            T found = k instanceof Container ? find((Container) k, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JFrame window() {
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable()) {
                return (JFrame) f;
            }
        }
        return null;
    }

    static String pageLabel(Container c) {
        return find(c, JLabel.class, l -> l.getText().startsWith("หน้า")).getText().trim();
    }

    static void click(Container c, String name) {
        find(c, JButton.class, b -> name.equals(b.getName())).doClick();
    }

    static BufferedImage blank() {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 300);
        return img;
    }

    static boolean isPage(BufferedImage img, int page) {
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (img.getRGB(x, y) != prt.buffImage[page].getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean previewShows(Container c, int page) {
        BufferedImage img = blank();
        find(c, PanelWriter.class, w -> true).paint(img.createGraphics());
        return isPage(img, page);
    }

    @Test
    void standalonePreviewOpensOnTheFirstPage() {
        new PrintingApplet(MASTER, DETAIL);
        JFrame frame = window();
        assertTrue(frame.isVisible());
        assertEquals("หน้า 1 / 2", pageLabel(frame));
        assertTrue(previewShows(frame, 0));
    }

    @Test
    void appletBuildsThePreviewFromItsDataParameter() {
        Map<String, String> params = Map.of("urlXmlData", "src/test/resources/one.xml", "urlXmlMaster", MASTER, "urlXmlDetail", DETAIL);
        AppletPrinting applet = new AppletPrinting();
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
                (stub, method, args) -> method.getName().equals("getParameter") ? params.get(args[0]) : null));
        applet.init();
        assertEquals("หน้า 1 / 1", pageLabel(applet.getContentPane()));
    }

    @Test
    void pageButtonShowsItsPage() {
        PrintingApplet app = new PrintingApplet(MASTER, DETAIL);
        JFrame frame = window();
        click(frame, "page_1");
        assertEquals(1, app.getCurrentPage());
        assertEquals("หน้า 2 / 2", pageLabel(frame));
        assertEquals("พิมพ์หน้า 2", find(frame, JButton.class, b -> "print_page".equals(b.getName())).getText());
        assertTrue(previewShows(frame, 1));
    }

    @Test
    void closeButtonDisposesTheTestWindow() {
        new PrintingApplet(MASTER, DETAIL);
        JFrame frame = window();
        click(frame, "close_window");
        assertFalse(frame.isDisplayable());
    }

    @Test
    void printableDrawsAllPagesOrTheChosenOne() throws Exception {
        PageFormat pf = new PageFormat();
        AppletPrintable all = new AppletPrintable(prt, true, 0);
        for (int i = 0; i < prt.totalPage; i++) {
            BufferedImage img = blank();
            assertEquals(Printable.PAGE_EXISTS, all.print(img.createGraphics(), pf, i));
            assertTrue(isPage(img, i));
        }
        assertEquals(Printable.NO_SUCH_PAGE, all.print(blank().createGraphics(), pf, prt.totalPage));

        AppletPrintable one = new AppletPrintable(prt, false, 1);
        BufferedImage img = blank();
        assertEquals(Printable.PAGE_EXISTS, one.print(img.createGraphics(), pf, 0));
        assertTrue(isPage(img, 1));
        assertEquals(Printable.NO_SUCH_PAGE, one.print(blank().createGraphics(), pf, 1));
    }
}
