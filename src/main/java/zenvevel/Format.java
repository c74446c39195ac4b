/*
 * Value formats a PrintColumn can carry. PrintColumn.setFormat picks one by exact name match and
 * keeps the current format when no name matches.
 */
package zenvevel;

public enum Format {
    DEFAULT,       // 0
    DEC,           // 1    
    DEC_POINT,     // 2
    TDATE,         // 3
    MTHAI_DATE,    // 4
    TIME,          // 5
    AGE,           // 6
    LEVEL,         // 7
    THAIBATH,      // 8        
    THAIWORD,      // 9  
    DEPT_ACC_MHD,  //10        
    PERIOD_COUNT,  //11        
    STAR_DEC_FIRST, //12        
    STAR_NEW_DEC_FIRST,//13        
    PLUS_DEC_FIRST,    //14        
    MINUS_DEC_FIRST,   //15
    LOANCONTRACT,      //16
    HIDE_IF_EMPTY      //17
}
