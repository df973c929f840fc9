package com.google.android.datatransport.cct.b;

/** The client info a log request carries; {@link f_2} is its value class. */
public abstract class b_2 {
  /** The kind of client; written by its constant name. */
  public enum ClientType {
    UNKNOWN,
    ANDROID
  }

  /**
   * f_2 returns the client type given to its constructor.
   */
  public abstract ClientType c();

  /**
   * f_2 returns the d_2 passed to its constructor, with no null check.
   */
  public abstract d_2 b();
}
