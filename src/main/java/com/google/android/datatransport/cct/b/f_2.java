/*
 * Stores a client type and device info at construction and returns them unchanged from c() and
 * b().
 */
package com.google.android.datatransport.cct.b;

public final class f_2 extends b_2 {
  private final ClientType clientType;
  private final d_2 androidClientInfo;

  public f_2(ClientType clientType, d_2 androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public ClientType c() {
    return clientType;
  }

  @Override
  public d_2 b() {
    return androidClientInfo;
  }
}
