/*
 * Detail band whose constructor only sets the inherited max value.
 */
package zenvevel;

public class PrintingDetail    extends PrintingPosition {
        public PrintingDetail(int max){
           this.max = max;            
        }        
}
