/*
 * Writes two fields as the strings from their name(), mobileSubtype then networkType, and leaves
 * out either one whose getter returns null.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class v implements c.c.c.e.d_2<j> {

  @Override
  public void a(Object obj, Object output) throws IOException {
    j networkConnectionInfo = (j) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    if (networkConnectionInfo.b() != null) {
      objectEncoderContext.a("mobileSubtype", networkConnectionInfo.b().name());
    }
    if (networkConnectionInfo.c() != null) {
      objectEncoderContext.a("networkType", networkConnectionInfo.c().name());
    }
  }
}
