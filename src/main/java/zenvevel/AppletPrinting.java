/*
 * Applet entry point: it reads three URL parameters and hands them to PrintingApplet, which builds
 * the preview inside this applet. Alert reports messages through a browser JavaScript alert.
 */
package zenvevel;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class AppletPrinting extends JApplet {
    @Override
    public void init() {
        try {
            String urlXmlData = getParameter("urlXmlData");
            String urlXmlMaster = getParameter("urlXmlMaster");
            String urlXmlDetail = getParameter("urlXmlDetail");
            new PrintingApplet(this,urlXmlData,urlXmlMaster,urlXmlDetail);             
        } catch (Exception ex) {
            // getMessage may return null, which Alert shows as the text null.
            Alert(ex.getMessage());
        }
       
    }

    public void Alert(String alert) {
        try {
            // escape the message so it stays inside the JavaScript string literal
            String text = alert == null ? "null" : alert.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\r", "\\r").replace("\n", "\\n");
            // A MalformedURLException is swallowed, so a failed alert shows nothing.
            getAppletContext().showDocument(new URL("javascript:alert(\"" + text + "\")"));
        } catch (MalformedURLException me) {
        }
    }
}
