/*
 * Drives the print preview and printing. A constructor chooses test mode in its own JFrame or
 * runtime mode inside the applet. init then loads the report through PrintingInterfaceTable,
 * prints it at once if the report asks, and lays out the toolbar and page panel in a scroll pane.
 * The toolbar buttons call back into actionPerformed, which either switches pages through
 * setCurrentPage, keeping toolbar and page panel in step, or prints through printToPrinter.
 * printToPrinter picks a printer, sets the paper from the report and gives an AppletPrintable to a
 * PrinterJob.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;
import java.net.URL;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PrintingApplet implements ActionListener {

    private AppletPrinting applet;
    private Container comp;
    private RunMode runMode = RunMode.TEST;
    private Printing prt;
    private BufferedImage buff[];
    private int currentPage = 0;
    private PanelToolBar pToolbar;
    private PanelWriter pWriter;
    private int frameWidth = 900;
    private int frameHeight = 700;
    private String urlXmlData;
    private String urlXmlMaster;
    private String urlXmlDetail;

    /**
     * Test mode has no data URL, so an empty string is passed. Load failures appear in a dialog
     * and the frame is still shown; closing it exits the JVM.
     */
    public PrintingApplet(String urlXmlMaster, String urlXmlDetail) { // test Run
        this.urlXmlMaster = urlXmlMaster;
        this.urlXmlDetail = urlXmlDetail;
        this.urlXmlData = "";
        JFrame jframe = new JFrame();
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.comp = jframe;
        try {
            init();
        } catch (Exception ex) {      
            JOptionPane.showMessageDialog(jframe, ex.getMessage());
        }
        jframe.setSize(frameWidth, frameHeight);
        jframe.setLocationRelativeTo(null);
        jframe.setTitle("Java Applet Printing (" + this.comp.getClass().getSimpleName() + ")");
        jframe.setVisible(true);
    }

    /**
     * Runtime mode builds the preview in the applet's content pane and reports load failures
     * through a browser alert.
     */
    public PrintingApplet(AppletPrinting applet, String urlXmlData, String urlXmlMaster, String urlXmlDetail) { // Client Run on web
        this.comp = applet.getContentPane();
        this.applet = applet;
        this.runMode = RunMode.RUNTIME;
        this.urlXmlMaster = urlXmlMaster;
        this.urlXmlDetail = urlXmlDetail;
        this.urlXmlData = urlXmlData;
        try {
            init();
        } catch (Exception ex) {
            applet.Alert(ex.getMessage());
        }
        applet.setVisible(true);
    }

    private void init() throws Exception {
        boolean printed = false;
        try {
            PrintingInterfaceTable pt = new PrintingInterfaceTable(urlXmlData, urlXmlMaster, urlXmlDetail);
            prt = pt.init(runMode);
            buff = prt.buffImage;
            // The report's frame size replaces the 900 by 700 default only when both sides are
            // positive, and only the test constructor applies it to a frame.
            if (pt.frameSize.getWidth() > 0 && pt.frameSize.getHeight() > 0) {
                frameWidth = pt.frameSize.width;
                frameHeight = pt.frameSize.height;
            }
            // The automatic print happens only in runtime mode and always prints all pages.
            if (this.runMode == RunMode.RUNTIME && prt.autoPrint) {
                this.printToPrinter(true);
                printed = true;
            }
        } catch (Exception e) {
            // Nothing to preview when loading failed; a failed automatic print is shown and the
            // preview still opens.
            if (prt == null) {
                throw e;
            }
            this.applet.Alert(e.getMessage());
        }
        // Closes the browser window and exits the JVM only when auto-close is set and the automatic
        // print went through.
        if (this.runMode == RunMode.RUNTIME && prt.autoCloseDlg && printed) {
            try {
                this.applet.getAppletContext().showDocument(new URL("javascript:window.close()"));
                System.exit(0);
            } catch (MalformedURLException me) {
            }
        }

        // The page area is fixed at 800 by 850 whatever the frame size is; scrolling shows the
        // rest.
        JPanel msp = new JPanel();
        msp.setBackground(Color.GRAY);
        msp.setLayout(new FlowLayout(FlowLayout.CENTER));
        msp.setPreferredSize(new Dimension(800, 850));
        comp.add(msp);

        // The toolbar needs the loaded report for its page count, so it is built only after
        // loading succeeded.
        pToolbar = new PanelToolBar(this, prt,currentPage);
        pToolbar.setPreferredSize(new Dimension(800, 60));
        pToolbar.setBackground(Color.WHITE);
        pToolbar.setLayout(new FlowLayout(FlowLayout.LEFT));
        msp.add(pToolbar);

        pWriter = new PanelWriter(buff, 800, 850);
        msp.add(pWriter);

        JScrollPane s = new JScrollPane(msp);
        s.getVerticalScrollBar().setUnitIncrement(16);
        comp.add(s);

    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The index is not range-checked here; page buttons only pass indexes between 0 and totalPage
     * - 1.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        pToolbar.setCurrentPage(currentPage);
        pWriter.setCurrentPage(currentPage);
    }

    public void printToPrinter(boolean printAll) throws Exception {
        // printerName may list several names separated by commas; the first that matches an
        // installed printer is used, else the default printer.
        String printerNames[]=this.prt.printerName.split(",");
        PrinterJob pj = PrinterJob.getPrinterJob();
        PrintService printService=null;
        for (int i = 0; i < printerNames.length; i++) {
            printService = this.getService(printerNames[i].trim());
            if(printService!=null){
                break;
            }
        }       
        // When no listed name matches, the job keeps the default printer.
        if (printService != null) {
            pj.setPrintService(printService);
        }
        // The printer's default page is the starting point. Its size is replaced, and the
        // imageable area covers the whole sheet with no margin.
        PageFormat pf = pj.defaultPage();
        Paper paper = pf.getPaper();
        System.out.println("size " + paper.getWidth() + ":" + paper.getHeight());
        // paper size is given in centimetres, the printer works in points
        double width = this.prt.paperWidth * 28.34645669291339;
        double height = this.prt.paperHeight * 28.34645669291339;
        paper.setSize(width, height);
        paper.setImageableArea(0, 0, width, height);
        pf.setPaper(paper);
        // The value goes straight to PageFormat, so it must be one of its orientation constants;
        // any other value throws IllegalArgumentException.
        pf.setOrientation(this.prt.orientation);
        // In single-page mode the page shown now is captured here and printed.
        AppletPrintable pt = new AppletPrintable(this.prt,printAll,this.currentPage);
        pj.setPrintable(pt, pf);
        pj.print();
    }

    /**
     * Matching is a case-insensitive substring test, and the first service in lookup order wins.
     * For example, "laser" matches "Office Laser 2". The method returns null when nothing matches.
     */
    public PrintService getService(String printerName) {
        printerName = printerName.toLowerCase();
        PrintService ps = null;
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        for (PrintService printService : printServices) {
            String name = printService.getName();
            if (name.toLowerCase().indexOf(printerName) >= 0) {
                ps = printService;
                break;
            }
        }
        return ps;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            JButton bt =(JButton)e.getSource();
            String bt_name=bt.getName();
            // Both print buttons ask for confirmation first and print only on OK.
            if(bt_name.equals("print_page")){
                int result = JOptionPane.showConfirmDialog(this.comp,"ยืนยันการ"+bt.getText(),"ยืนยันการพิมพ์",JOptionPane.OK_CANCEL_OPTION);
                if(result == JOptionPane.OK_OPTION){
                     this.printToPrinter(false);
                }
            }else if(bt_name.equals("print_all")){
                int result = JOptionPane.showConfirmDialog(this.comp,"ยืนยันการ"+bt.getText(),"ยืนยันการพิมพ์",JOptionPane.OK_CANCEL_OPTION);
                if(result == JOptionPane.OK_OPTION){
                     this.printToPrinter(true);
                }
            }else if(bt_name.equals("close_window")){
                // Runtime mode closes the browser window and then ends the JVM; test mode only
                // disposes the frame.
                if(this.runMode ==RunMode.RUNTIME){
                    this.applet.getAppletContext().showDocument(new URL("javascript:window.close()"));
                    System.exit(0);
                }else{
                    ((JFrame)this.comp).dispose();
                }
            }else if(bt_name.indexOf("page_")==0){
                // Example: "page_7" splits into "page" and "7", giving page index 7.
                String pp[]=bt_name.split("_");
                int newPage = Integer.parseInt(pp[1]);
                this.setCurrentPage(newPage);
            }
        }catch(Exception ex){
            // Any failure, including a print error, is shown in a dialog instead of propagating to
            // Swing.
            JOptionPane.showMessageDialog(this.comp, ex.getMessage());
        }
    }

}
