/*
 * isNullOrEmpty counts a string of only spaces as non-empty.
 */
package hu.jalmetra.EContentViewer.Util;

public class Toolkit {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
