/*
 * Plain font settings for a column: name, size, colour and four boolean flags.
 */
package zenvevel;

import java.awt.Color;

public class PrintingFont {    
    public String name="";      
    public  int size=0;         
    public  boolean b=false;        
    public  boolean u=false;        
    public  boolean i=false;
    public  boolean s=false;
    public  Color color=Color.BLACK;    
}
