package com.google.android.datatransport.cct.b;

/** The network a log event was sent over; both enums are written by constant name. */
public final class j {
  public enum NetworkType {
    NONE,
    MOBILE,
    WIFI,
    ETHERNET
  }

  public enum MobileSubtype {
    UNKNOWN,
    EDGE,
    UMTS,
    LTE,
    NR
  }

  private final NetworkType networkType;
  private final MobileSubtype mobileSubtype;

  /**
   * Neither argument is checked, so null is kept as given.
   */
  public j(NetworkType networkType, MobileSubtype mobileSubtype) {
    this.networkType = networkType;
    this.mobileSubtype = mobileSubtype;
  }

  /**
   * b and c return the constructor's values unchanged.
   */
  public MobileSubtype b() {
    return mobileSubtype;
  }

  public NetworkType c() {
    return networkType;
  }
}
