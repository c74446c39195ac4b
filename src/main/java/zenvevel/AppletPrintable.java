/*
 * Adapts a Printing report to the Java print API. The printer job calls print with rising page
 * indexes until it gets NO_SUCH_PAGE, and each accepted index is drawn by Printing.print, either
 * page for page or, in single-page mode, as the one chosen page.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class AppletPrintable  implements Printable {
    private Printing prt;
    private  int totalPage = 0;
    private boolean printAll=true;
    private int printPage=0;
    public AppletPrintable(Printing prt, boolean printAll,int printPage) {        
        this.prt = prt;
        // The page count is read once here, so later changes to prt.totalPage do not affect this
        // printable.
        this.totalPage = prt.totalPage;
        this.printAll=printAll;
        this.printPage=printPage;
    }    
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex < 0) {
            return Printable.NO_SUCH_PAGE;
        }
        // In single-page mode only index 0 is accepted, so the job prints exactly one sheet.
        if (!printAll && pageIndex>0) {
            return Printable.NO_SUCH_PAGE;
        }
        if (pageIndex >= this.totalPage) {
            return Printable.NO_SUCH_PAGE;
        }
        // Example: printAll false and printPage 3, so index 0 draws buffer page 3.
        int buffIndex = printAll?pageIndex:printPage;
        Graphics2D g2 = (Graphics2D) graphics;
        try {
            prt.print(g2,buffIndex);                
        } catch (Exception ex) { 
            // A failing page still reports PAGE_EXISTS with the error text in red at (20, 20), so
            // the job goes on instead of throwing.
            g2.setBackground(Color.WHITE);
            g2.setColor(Color.RED);            
            g2.drawString("err: " + ex.toString(), 20, 20);
        }
        return Printable.PAGE_EXISTS;
    }
}
