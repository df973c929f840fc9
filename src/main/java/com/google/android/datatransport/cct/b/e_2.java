package com.google.android.datatransport.cct.b;

import java.util.List;

/** A batch of log requests, sent together. */
public final class e_2 {
  private final List<r> logRequests;

  /**
   * Keeps the list as given without copying it, so later changes to it show through a().
   */
  public e_2(List<r> logRequests) {
    this.logRequests = logRequests;
  }

  public List<r> a() {
    return logRequests;
  }
}
