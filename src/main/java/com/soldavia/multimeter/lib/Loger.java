/*
 * Logging hook whose i method takes a message and does nothing with it.
 */
package com.soldavia.multimeter.lib;

public class Loger {
    public static void i(String txt) {
    }
}
