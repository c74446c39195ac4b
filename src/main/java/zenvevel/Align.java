/*
 * Horizontal alignment values; PrintColumn.setAlign maps unrecognised strings to LEFT.
 */
package zenvevel;

public enum Align {
    LEFT,      // 0
    RIGHT,     // 1
    CENTER     //2
}
