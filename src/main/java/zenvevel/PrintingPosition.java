/*
 * Band height, column count and capacity; initPosition sizes the array from max.
 */
package zenvevel;

public class PrintingPosition {
    public float height = 0f;
    public int count = 0;
    public int max = 0;
    public PrintColumn[] column;
    
    public void initPosition(){
        this.column = new PrintColumn[this.max];
    }
}
