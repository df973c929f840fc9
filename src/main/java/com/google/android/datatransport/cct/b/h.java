/*
 * Holds a log request's fields as final values, filled in through the nested builder b_2. Each
 * builder setter stores one value and returns the builder itself, so calls chain in any order. a()
 * then hands the builder to the private constructor, which copies every field across. Nothing is
 * checked on the way, so null or missing values pass straight through to the getters.
 */
package com.google.android.datatransport.cct.b;

import java.util.List;

/** The log request that {@link r#a()} builds. */
public final class h extends r {
  private final int logSource;
  private final String logSourceName;
  private final long requestTimeMs;
  private final long requestUptimeMs;
  private final com.google.android.datatransport.cct.b.b_2 clientInfo;
  private final List<p> logEvents;
  private final m qosTier;

  private h(b_2 builder) {
    logSource = builder.logSource;
    logSourceName = builder.logSourceName;
    requestTimeMs = builder.requestTimeMs;
    requestUptimeMs = builder.requestUptimeMs;
    clientInfo = builder.clientInfo;
    // The list reference is kept as given, so later changes to the caller's list show through
    // getLogEvents().
    logEvents = builder.logEvents;
    qosTier = builder.qosTier;
  }

  /** Integer.MIN_VALUE when unset. */
  public int getLogSource() {
    return logSource;
  }

  public String getLogSourceName() {
    return logSourceName;
  }

  public long getRequestTimeMs() {
    return requestTimeMs;
  }

  public long getRequestUptimeMs() {
    return requestUptimeMs;
  }

  public com.google.android.datatransport.cct.b.b_2 getClientInfo() {
    return clientInfo;
  }

  public List<p> getLogEvents() {
    return logEvents;
  }

  public m getQosTier() {
    return qosTier;
  }

  public static final class b_2 extends r.a {
    private int logSource;
    private String logSourceName;
    private long requestTimeMs;
    private long requestUptimeMs;
    private com.google.android.datatransport.cct.b.b_2 clientInfo;
    private List<p> logEvents;
    private m qosTier;

    @Override
    r.a a(int code) {
      // Stored as is; the encoder s reads Integer.MIN_VALUE here as meaning there is no numeric
      // source.
      logSource = code;
      return this;
    }

    @Override
    r.a a(String sourceExtension) {
      logSourceName = sourceExtension;
      return this;
    }

    @Override
    public r.a a(long value) {
      requestTimeMs = value;
      return this;
    }

    @Override
    public r.a b(long value) {
      requestUptimeMs = value;
      return this;
    }

    @Override
    public r.a a(com.google.android.datatransport.cct.b.b_2 value) {
      clientInfo = value;
      return this;
    }

    @Override
    public r.a a(List<p> value) {
      logEvents = value;
      return this;
    }

    @Override
    public r.a a(m value) {
      qosTier = value;
      return this;
    }

    /**
     * Each call builds a new h from the builder's current values, so changing the builder
     * afterwards does not alter a request already built.
     */
    @Override
    public r a() {
      return new h(this);
    }
  }
}
