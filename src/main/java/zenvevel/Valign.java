/*
 * Three vertical alignment values: top, middle, bottom.
 */
package zenvevel;

public enum Valign {
    TOP, MIDDLE, BOTTOM;
}
