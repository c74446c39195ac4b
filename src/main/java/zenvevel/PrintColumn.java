/*
 * Holds the layout and formatting settings of one report column. The public fields are set
 * directly or through setters that turn upper-case strings or a band index into enum values. Each
 * setter stores its result in the field and returns it.
 */
package zenvevel;

import java.awt.Color;

public class PrintColumn {
    public String name;
    public String column;
    public ColumnType columnType=ColumnType.DATA;
    public Position position=Position.DETAIL;
    public String text;
    public float left=0f;
    public float top=0f;
    public float width=0f;
    public float height=0f;
    public Align align=Align.LEFT;
    public Valign valign=Valign.TOP;
    public Format format=Format.DEFAULT;
    public int decDigit=-1;
    public Color bgColor=null;
    public Color lineColor=Color.BLACK;
    public PrintingFont font;
    public boolean visible =true;
        
    public PrintColumn(String name) {
       // The one-argument form uses the name as the column too.
       this.init(name, name); 
    }
    public PrintColumn(String name,String column) {
       this.init(name, column);        
    }
    /**
     * Being final, it cannot be overridden while the constructors call it. Each column gets its
     * own PrintingFont, so font changes on one column do not reach another.
     */
    public final void init(String name,String column) {
       this.name=name;
       this.column=column;
       this.font=new PrintingFont(); 
        
    }
    /**
     * The argument is compared exactly, so it must already be upper case. For example, "sum"
     * matches nothing and the current type, DATA by default, stays and is returned.
     */
    public ColumnType setColumnType(String columnTypeStringUpperCase) {
        for(int i=0; i<ColumnType.values().length; i++){
            if(ColumnType.values()[i].name().toUpperCase().equals(columnTypeStringUpperCase)){
                columnType=ColumnType.values()[i];
                break;
            }
        }return columnType;
    }
    /**
     * Band indexes: 1 gives HEAD and 3 gives FOOT; 0, 2 and every other value give DETAIL.
     */
    public Position setPosition(int index) {
                if(index==1)        position= Position.HEAD;
                else if(index==3)   position= Position.FOOT;
                else                position=Position.DETAIL;    
        return position;
    }
    /**
     * The comparison is exact, and a null argument throws NullPointerException; any other string
     * gives LEFT.
     */
    public Align setAlign(String alignUpperCase) {
        if(alignUpperCase.equals("CENTER"))       align=Align.CENTER;
        else if(alignUpperCase.equals("RIGHT"))   align=Align.RIGHT;
        else                          align=Align.LEFT;
        return align;
    }
    public Valign setValign(String vAlignUpperCase) {
        if(vAlignUpperCase.equals("MIDDLE"))       valign=Valign.MIDDLE;
        else if(vAlignUpperCase.equals("BOTTOM"))  valign=Valign.BOTTOM;
        else                                       valign=Valign.TOP;
        return valign;
    }
    /**
     * It follows the same rule as setColumnType: an exact upper-case match, or the current format
     * is kept.
     */
    public Format setFormat(String formatUpperCase) {
        for(int i=0; i<Format.values().length; i++){
            if(Format.values()[i].name().toUpperCase().equals(formatUpperCase)){
                format=Format.values()[i];
                break;
            }
        }
        return format;        
    }
    
}
