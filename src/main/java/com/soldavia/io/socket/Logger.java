/*
 * Accepts log messages and discards them, since the method body is empty.
 */
package com.soldavia.io.socket;

public class Logger {
    public static void e(String msg) {
    }
}
