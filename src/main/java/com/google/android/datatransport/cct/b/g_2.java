/*
 * Fixed value class extending p. It stores two millisecond timestamps, named event time and event
 * uptime, and a j value, and each overriding getter returns one of them unchanged.
 */
package com.google.android.datatransport.cct.b;

public final class g_2 extends p {
  private final long eventTimeMs;
  private final long eventUptimeMs;
  private final j networkConnectionInfo;

  public g_2(long eventTimeMs, long eventUptimeMs, j networkConnectionInfo) {
    this.eventTimeMs = eventTimeMs;
    this.eventUptimeMs = eventUptimeMs;
    this.networkConnectionInfo = networkConnectionInfo;
  }

  @Override
  public long getEventTimeMs() {
    return eventTimeMs;
  }

  @Override
  public long getEventUptimeMs() {
    return eventUptimeMs;
  }

  @Override
  public j getNetworkConnectionInfo() {
    return networkConnectionInfo;
  }
}
