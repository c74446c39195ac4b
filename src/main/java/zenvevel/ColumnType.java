/*
 * Column kinds that PrintColumn.setColumnType selects by exact name match.
 */
package zenvevel;

public enum ColumnType {
    LINE_LAND,     // 0
    LINE_PORT,     // 1
    RUNNING,       //2
    DATA,          //3
    TEXT,          //4
    COMPUTE,       //5
    COUNT,         //6
    SUM,           //7
    SUMC           //8
}
