/*
 * Report band of a column; PrintColumn.setPosition maps 1 to HEAD, 3 to FOOT, and any other value
 * to DETAIL.
 */
package zenvevel;

public enum Position {
    HEAD,     // 0
    DETAIL,   // 1
    FOOT      //2
}
