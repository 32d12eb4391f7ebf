/*
 * Binding id table holding only the _all entry, valued 0.
 */
package com.privodex.videolab;

public class BR {
  public static final int _all = 0;
}
