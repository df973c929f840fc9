/*
 * Writes exactly one named value, "logRequest", taken from the object's a(), whatever it holds.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class l implements c.c.c.e.d_2<e_2> {

  @Override
  public void a(Object obj, Object output) throws IOException {
    e_2 batchedLogRequest = (e_2) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    objectEncoderContext.a("logRequest", batchedLogRequest.a());
  }
}
