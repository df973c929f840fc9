/*
 * Writes clientType as the string from its name() and androidClientInfo as the object itself,
 * skipping each whose getter returns null.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class n implements c.c.c.e.d_2<f_2> {

  @Override
  public void a(Object obj, Object output) throws IOException {
    f_2 clientInfo = (f_2) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    if (clientInfo.c() != null) {
      objectEncoderContext.a("clientType", clientInfo.c().name());
    }
    if (clientInfo.b() != null) {
      objectEncoderContext.a("androidClientInfo", clientInfo.b());
    }
  }
}
