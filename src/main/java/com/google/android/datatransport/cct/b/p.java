package com.google.android.datatransport.cct.b;

/** A log event of a request; {@link g_2} is its value class. */
public abstract class p {
  /**
   * q always writes both times, and writes the connection info only when it is non-null.
   */
  public abstract long getEventTimeMs();

  public abstract long getEventUptimeMs();

  /** Null when unset. */
  public abstract j getNetworkConnectionInfo();
}
