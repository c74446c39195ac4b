package zenvevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Toolbar of page and print buttons; each button's name is the command that
 * PrintingApplet.actionPerformed acts on.
 */
public class PanelToolBar extends JPanel {

    private Printing prt;
    private ButtonLite buttonPrintPage = null;
    private JLabel labelPage = null;
    private Font font ;
    public PanelToolBar(ActionListener printingManager, Printing prt, int currentPage) {
        this.prt = prt;
        this.font = new Font("Tahoma", Font.PLAIN, 12);
             
        labelPage = new JLabel("หน้า "+(currentPage+1)+" / "+prt.totalPage+"  ");
        labelPage.setFont(font);
        add(labelPage);
        ButtonLite btt1 = new ButtonLite("พิมพ์ทุกหน้า");
        btt1.setFont(font);
        btt1.setName("print_all");
        btt1.setForeground(Color.BLUE);
        btt1.addActionListener(printingManager);
        add(btt1);
        // Buttons for page 1 up to the second-to-last page, at most 20 of them; the last page
        // always gets its own button below.
        for (int i = 0; i < prt.totalPage-1 && i<=19; i++) {
            btt1 = new ButtonLite("หน้า "+(i+1));
            btt1.setFont(font);
            btt1.setName("page_" + i);
            btt1.addActionListener(printingManager);
            add(btt1);
        }
        // Shown whenever there are more than 20 pages.
        if(prt.totalPage>20){
            JLabel label = new JLabel(" .. ");
            label.setFont(font);
            add(label);          
        }
        btt1 = new ButtonLite("หน้า "+prt.totalPage);
        btt1.setFont(font);
        // The name holds the zero-based index, so with 5 pages the last button is page_4.
        btt1.setName("page_" + (prt.totalPage-1));
        btt1.addActionListener(printingManager);
        add(btt1);
        buttonPrintPage = new ButtonLite("พิมพ์หน้า "+(currentPage+1));
        buttonPrintPage.setFont(font);
        buttonPrintPage.setForeground(Color.decode("#008844"));
        buttonPrintPage.setName("print_page");
        buttonPrintPage.addActionListener(printingManager);
        add(buttonPrintPage);
        
        btt1 = new ButtonLite("ปิดหน้าจอ");
        btt1.setFont(font);
        btt1.setForeground(Color.red);
        btt1.setName("close_window");
        btt1.addActionListener(printingManager);
        add(btt1);
    }
    /**
     * The label and print button show one-based page numbers.
     */
    public void setCurrentPage(int currentPage) { 
        labelPage.setText("หน้า "+(currentPage+1)+" / "+prt.totalPage+"    ");
        buttonPrintPage.setText("พิมพ์หน้า "+(currentPage+1));
    }   
}
