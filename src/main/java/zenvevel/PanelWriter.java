/*
 * A Swing panel that shows one pre-rendered page image at a time from the array it was given;
 * setCurrentPage picks the index and repaints.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PanelWriter extends JPanel {
    
    private int currentPage=0;
    private BufferedImage buff[];
    private int myWidth=0;
    private int myHeight=0;
    public PanelWriter(BufferedImage buff[],int width,int height) {
        this.buff=buff;
        myWidth=width;
        myHeight=height;
        setSize(width, height);
        setPreferredSize(new Dimension(width, height)); 
    }
    @Override
    public void paint(Graphics g) {
        // The whole area is cleared to white first, so a smaller page image leaves no pixels from
        // the previous page.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, myWidth, myHeight);
        if(buff==null) return;
        ((Graphics2D) g).drawImage(buff[currentPage], null, 0, 0);

    }
    /**
     * The index must be within the array; an out-of-range value throws
     * ArrayIndexOutOfBoundsException during the next paint.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage=currentPage;
        repaint();
    }
}
