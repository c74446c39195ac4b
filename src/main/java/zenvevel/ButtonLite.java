/*
 * A Swing button with the given text and 4-pixel left and right margins.
 */
package zenvevel;

import java.awt.Insets;

import javax.swing.JButton;

public class ButtonLite extends JButton {
    public ButtonLite(String text) {
        this.setText(text);
        this.setMargin(new Insets(0, 4, 0, 4));
    }   
}
