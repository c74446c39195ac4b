/*
 * Builds the preview's row of controls: a page counter, a print-all button, page buttons, a
 * print-current-page button and a close button, all wired to one ActionListener. The listener
 * tells the buttons apart by component name (print_all, page_N with zero-based N, print_page,
 * close_window), so these names must match what it parses. setCurrentPage only relabels the
 * counter and the print-page button; it adds and removes no buttons.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelToolBar extends JPanel {

    private Printing prt;
    private ButtonLite buttonPrintPage = null;
    private JLabel labelPage = null;
    private Font font ;
    public PanelToolBar(ActionListener printingManager, Printing prt, int currentPage) {
        this.prt = prt;
        this.font = new Font("Tahoma", Font.PLAIN, 12);
             
        // Page numbers are shown one-based while currentPage is zero-based.
        labelPage = new JLabel("หน้า "+(currentPage+1)+" / "+prt.totalPage+"  ");
        labelPage.setFont(font);
        add(labelPage);
        ButtonLite button = new ButtonLite("พิมพ์ทุกหน้า");
        button.setFont(font);
        button.setName("print_all");
        button.setForeground(Color.BLUE);
        button.addActionListener(printingManager);
        add(button);
        // This makes at most 20 leading buttons, page_0 to page_19, and it never includes the last
        // page, which gets its own button below. For example, totalPage 25 gives page_0 to
        // page_19, then a " .. " label, then page_24, and totalPage 3 gives page_0, page_1 and
        // then page_2.
        for (int i = 0; i < prt.totalPage-1 && i<=19; i++) {
            button = new ButtonLite("หน้า "+(i+1));
            button.setFont(font);
            button.setName("page_" + i);
            button.addActionListener(printingManager);
            add(button);
        }
        if(prt.totalPage>20){
            JLabel label = new JLabel(" .. ");
            label.setFont(font);
            add(label);          
        }
        button = new ButtonLite("หน้า "+prt.totalPage);
        button.setFont(font);
        button.setName("page_" + (prt.totalPage-1));
        button.addActionListener(printingManager);
        add(button);
        buttonPrintPage = new ButtonLite("พิมพ์หน้า "+(currentPage+1));
        buttonPrintPage.setFont(font);
        buttonPrintPage.setForeground(Color.decode("#008844"));
        buttonPrintPage.setName("print_page");
        buttonPrintPage.addActionListener(printingManager);
        add(buttonPrintPage);
        
        button = new ButtonLite("ปิดหน้าจอ");
        button.setFont(font);
        button.setForeground(Color.red);
        button.setName("close_window");
        button.addActionListener(printingManager);
        add(button);
    }
    public void setCurrentPage(int currentPage) { 
        labelPage.setText("หน้า "+(currentPage+1)+" / "+prt.totalPage+"    ");
        buttonPrintPage.setText("พิมพ์หน้า "+(currentPage+1));
    }   
}
