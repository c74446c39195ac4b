/*
 * Stand-in for the host of a web page's <applet> tag, the browser's Java plug-in, which no
 * browser has any more. It runs AppletPrinting as the plug-in would: parameters from the
 * name=value arguments, javascript: URLs shown to the page acted on (alert(...) prints its text,
 * window.close() closes the host window), and the applet in a window with init() and start().
 * Members that the applet never calls do nothing.
 *
 * Run: java -cp target/zenvevel-1.0.jar stubs/AppletHost.java urlXmlData=... urlXmlMaster=... urlXmlDetail=...
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import zenvevel.AppletPrinting;

@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) {
        Map<String, String> params = new HashMap<>();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // The plug-in took javascript: URLs; plain Java knows no such protocol.
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException(u.toString());
            }
        });
        JFrame frame = new JFrame("AppletPrinting");
        AppletContext context = new AppletContext() {
            public void showDocument(URL url) {
                String script = url.toString().substring("javascript:".length());
                if (script.startsWith("alert(\"") && script.endsWith("\")")) {
                    System.out.println("alert: " + unescape(script.substring(7, script.length() - 2)));
                } else if (script.equals("window.close()")) {
                    frame.dispose();
                }
            }

            public void showDocument(URL url, String target) {
            }

            public AudioClip getAudioClip(URL url) {
                return null;
            }

            public Image getImage(URL url) {
                return null;
            }

            public Applet getApplet(String name) {
                return null;
            }

            public Enumeration<Applet> getApplets() {
                return Collections.emptyEnumeration();
            }

            public void showStatus(String status) {
            }

            public void setStream(String key, InputStream stream) {
            }

            public InputStream getStream(String key) {
                return null;
            }

            public Iterator<String> getStreamKeys() {
                return Collections.emptyIterator();
            }
        };
        AppletPrinting applet = new AppletPrinting();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return params.get(name);
            }

            public AppletContext getAppletContext() {
                return context;
            }

            public void appletResize(int width, int height) {
            }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setSize(900, 700);
        frame.setVisible(true);
    }

    /** Reads back the JavaScript string escapes that AppletPrinting.Alert writes. */
    static String unescape(String s) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                ch = s.charAt(++i);
                ch = ch == 'n' ? '\n' : ch == 'r' ? '\r' : ch;
            }
            text.append(ch);
        }
        return text.toString();
    }
}
