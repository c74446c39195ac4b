/*
 * Selects the live URL or the test URL when loading documents.
 */
package zenvevel;

public enum RunMode {
    RUNTIME, TEST;
}
