package com.google.android.datatransport.cct.b;

/** The quality-of-service tier of a log request; written by constant name. */
public enum m {
  /**
   * s writes name(), so renaming a constant changes the encoded value.
   */
  DEFAULT,
  UNMETERED_ONLY
}
