/*
 * Head band whose constructor only sets the inherited max value.
 */
package zenvevel;

public class PrintingHead  extends PrintingPosition {

    public PrintingHead(int max) {
        this.max = max;
    }
}
