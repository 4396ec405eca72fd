/*
 * Gives an int's decimal text, so 120 becomes "120".
 */
package com.elberen.kfs.app;

public class ObjectStringifier {

    public String toText(int number) {
        return String.valueOf(number);
    }
}
