/*
 * Data-binding variable ids; only _all, with id 0, exists.
 */
package com.soldavia.multimeter;

public class BR {
  public static final int _all = 0;
}
