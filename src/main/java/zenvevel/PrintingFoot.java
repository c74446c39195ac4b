/*
 * Foot band whose constructor only sets the inherited max value.
 */
package zenvevel;

public class PrintingFoot extends PrintingPosition{
        public PrintingFoot(int max){
           this.max = max;
        }
}
