/*
 * Holds one mutable, process-wide debug switch for the image cache.
 */
package com.image.cache.util;

public class CacheConfig {
  public static boolean DEBUG = false;
}
