/*
 * Two document kinds; DATATABLE makes setRowCount upper-case its tag name.
 */
package zenvevel;

public enum XmlType {
    DATAWINDOW, DATATABLE;
}
