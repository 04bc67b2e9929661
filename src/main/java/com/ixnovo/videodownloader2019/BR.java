/*
 * Holds the binding variable ids; only _all, with id 0, is defined.
 */
package com.ixnovo.videodownloader2019;

public class BR {
  public static final int _all = 0;
}
