/*
 * Encodes a log event by writing both of its timestamps to the output context under fixed names,
 * and adds the network info only when it is present.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class q implements c.c.c.e.d_2<g_2> {

  @Override
  public void a(Object obj, Object output) throws IOException {
    g_2 logEvent = (g_2) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    objectEncoderContext.a("eventTimeMs", logEvent.getEventTimeMs());
    objectEncoderContext.a("eventUptimeMs", logEvent.getEventUptimeMs());
    // When the info is absent no key is written at all, rather than a null value.
    if (logEvent.getNetworkConnectionInfo() != null) {
      objectEncoderContext.a("networkConnectionInfo", logEvent.getNetworkConnectionInfo());
    }
  }
}
