/*
 * Each test drives the print preview through one of two entry points: the standalone
 * PrintingApplet window, or an AppletPrinting applet given a proxy stub and context. The test then
 * checks the result through Swing components found by type and name. Page images are compared
 * pixel for pixel with those of the shared prt, which is laid out once from the same master and
 * detail files. So the preview must draw exactly what an independent layout draws. Modal dialogs
 * are answered from a background thread started by answer. Tests that expect the no-print-service
 * message are skipped on machines that have a printer.
 */
package zenvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
        // The applet shows javascript: URLs to its page, a protocol that plain Java does not know.
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException();
            }
        });
        // This one layout is the reference image set for isPage and the printable test.
        prt = new PrintingInterfaceTable("", MASTER, DETAIL).init(RunMode.TEST);
    }

    @AfterEach
    void closeWindows() {
        // Frame.getFrames still lists disposed frames, so window() must skip frames that are no
        // longer displayable. Disposing every frame here leaves the next test's window as the only
        // displayable one.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    /**
     * Walks the tree depth first, in component order, checking each component before its children,
     * and returns the first match or null. The callers dereference the result directly, so a
     * missing component throws a NullPointerException.
     */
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
                // If the first displayable frame is not a JFrame, this cast throws.
                return (JFrame) f;
            }
        }
        return null;
    }

    static String pageLabel(Container c) {
        return find(c, JLabel.class, l -> l.getText().startsWith("หน้า")).getText().trim();
    }

    static void click(Container c, String name) {
        // Buttons are matched by component name, not by their text. doClick runs the action
        // listeners on the calling thread before it returns.
        find(c, JButton.class, b -> name.equals(b.getName())).doClick();
    }

    /** Runs the applet with these parameters; the URLs that it shows to the page go to shown. */
    static AppletPrinting applet(String master, String data, List<String> shown) {
        Map<String, String> params = Map.of("urlXmlData", data, "urlXmlMaster", master, "urlXmlDetail", DETAIL);
        // Every AppletContext method except showDocument returns null. The Boolean from add is
        // dropped because showDocument is void.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(PrintingJobsTest.class.getClassLoader(), new Class<?>[] {AppletContext.class},
                (c, method, args) -> method.getName().equals("showDocument") ? shown.add(args[0].toString()) : null);
        AppletPrinting applet = new AppletPrinting();
        applet.setStub((AppletStub) Proxy.newProxyInstance(PrintingJobsTest.class.getClassLoader(), new Class<?>[] {AppletStub.class},
                (stub, method, args) -> method.getName().equals("getParameter") ? params.get(args[0])
                        : method.getName().equals("getAppletContext") ? context : null));
        // Only init is called, so the checks that follow rely on init alone having built the
        // preview and, when the master asks for it, having tried to print.
        applet.init();
        return applet;
    }

    /** Presses OK on the next n option dialogs, from another thread, and gives their messages. */
    static CompletableFuture<List<Object>> answer(int n) {
        CompletableFuture<List<Object>> messages = new CompletableFuture<>();
        // A modal dialog blocks the thread that opens it, so the dialogs are polled from this
        // separate thread every 100 ms. If fewer than n dialogs appear, the future never completes
        // and the caller's timed get fails.
        Thread t = new Thread(() -> {
            List<Object> seen = new ArrayList<>();
            try {
                while (seen.size() < n) {
                    for (Window w : Window.getWindows()) {
                        JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class, p -> true) : null;
                        if (pane != null) {
                            seen.add(pane.getMessage());
                            // invokeAndWait sets the value on the event thread and lets the poll
                            // continue only after the value is set.
                            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
                        }
                    }
                    Thread.sleep(100);
                }
                messages.complete(seen);
            } catch (Exception e) {
                messages.completeExceptionally(e);
            }
        });
        // As a daemon thread, a poll that never finishes cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        return messages;
    }

    static boolean noPrinter() {
        return PrinterJob.lookupPrintServices().length == 0;
    }

    static BufferedImage blank() {
        // Pixels are compared as exact ARGB values. Filling the image white gives every comparison
        // the same opaque background as the page images.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 300);
        return img;
    }

    static boolean isPage(BufferedImage img, int page) {
        // Only the top-left 300×300 pixels are compared. The page image must be at least that
        // large, or getRGB throws.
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
        // The master and detail data lay out as two pages.
        new PrintingApplet(MASTER, DETAIL);
        JFrame frame = window();
        assertTrue(frame.isVisible());
        assertEquals("หน้า 1 / 2", pageLabel(frame));
        assertTrue(previewShows(frame, 0));
    }

    @Test
    void appletBuildsThePreviewFromItsDataParameter() {
        AppletPrinting applet = applet(MASTER, "src/test/resources/one.xml", new ArrayList<>());
        assertEquals("หน้า 1 / 1", pageLabel(applet.getContentPane()));
    }

    @Test
    void appletAlertsWhenLoadingOrItsAutomaticPrintFails() throws Exception {
        List<String> shown = new ArrayList<>();
        applet("src/test/resources/broken.xml", "src/test/resources/one.xml", shown);
        assertEquals(1, shown.size());
        // A failed load is reported as exactly one javascript:alert URL that names the master
        // file.
        assertTrue(shown.get(0).startsWith("javascript:alert(") && shown.get(0).contains("broken.xml"));

        assumeTrue(noPrinter(), "needs a machine with no printer");
        shown.clear();
        // String.replace adds the auto_print and auto_close elements to every row of the master
        // copy. The copy is passed as a file: URI instead of a plain path.
        Path master = Files.writeString(Files.createTempFile("auto", ".xml"),
                Files.readString(Path.of(MASTER)).replace("</row>", "<auto_print>1</auto_print><auto_close>1</auto_close></row>"));
        master.toFile().deleteOnExit();
        AppletPrinting applet = applet(master.toUri().toString(), "src/test/resources/one.xml", shown);
        // With no print service, the failed automatic print shows only this alert, with no
        // window.close() after it. The preview stays open on its single page.
        assertEquals(List.of("javascript:alert(\"No print service found.\")"), shown);
        assertEquals("หน้า 1 / 1", pageLabel(applet.getContentPane()));
    }

    @Test
    void testWindowAndPrintButtonsShowWhatFailed() throws Exception {
        // The answering thread starts before the constructor, so a dialog that opens while the
        // constructor runs is still answered.
        CompletableFuture<List<Object>> messages = answer(1);
        new PrintingApplet("src/test/resources/broken.xml", DETAIL);
        assertTrue(messages.get(10, TimeUnit.SECONDS).get(0).toString().contains("broken.xml"));
        // The test window opens even after the load failure, so it is disposed before the second
        // half.
        window().dispose();

        assumeTrue(noPrinter(), "needs a machine with no printer");
        new PrintingApplet(MASTER, DETAIL);
        messages = answer(2);
        click(window(), "print_all");
        // Two dialogs are answered, and only the message of the second is checked.
        assertEquals("No print service found.", messages.get(10, TimeUnit.SECONDS).get(1));
    }

    @Test
    void pageButtonShowsItsPage() {
        PrintingApplet app = new PrintingApplet(MASTER, DETAIL);
        JFrame frame = window();
        // Button names count pages from zero, so page_1 selects the second page. That is current
        // page 1, labelled 2 / 2.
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
        // With true, page index i prints page i of prt, and index totalPage returns NO_SUCH_PAGE.
        AppletPrintable all = new AppletPrintable(prt, true, 0);
        for (int i = 0; i < prt.totalPage; i++) {
            BufferedImage img = blank();
            assertEquals(Printable.PAGE_EXISTS, all.print(img.createGraphics(), pf, i));
            assertTrue(isPage(img, i));
        }
        assertEquals(Printable.NO_SUCH_PAGE, all.print(blank().createGraphics(), pf, prt.totalPage));

        // With false, index 0 prints the chosen page 1, and any later index returns NO_SUCH_PAGE.
        AppletPrintable one = new AppletPrintable(prt, false, 1);
        BufferedImage img = blank();
        assertEquals(Printable.PAGE_EXISTS, one.print(img.createGraphics(), pf, 0));
        assertTrue(isPage(img, 1));
        assertEquals(Printable.NO_SUCH_PAGE, one.print(blank().createGraphics(), pf, 1));

        // Holds the page array as it stands before a print and a rewrite. Its page 1 must still
        // match the page 1 in prt.buffImage afterwards.
        BufferedImage[] shown = prt.buffImage;
        all.print(blank().createGraphics(), pf, 0);
        prt.write();
        assertTrue(isPage(shown[1], 1));
    }
}
