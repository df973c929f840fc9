/*
 * Encodes a log request into the output context. Both timestamps are always written, client info
 * only when non-null, then one of the two log source forms, the event list, and the QoS tier by
 * constant name.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class s implements c.c.c.e.d_2<h> {

  @Override
  public void a(Object obj, Object output) throws IOException {
    h logRequest = (h) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    objectEncoderContext.a("requestTimeMs", logRequest.getRequestTimeMs());
    objectEncoderContext.a("requestUptimeMs", logRequest.getRequestUptimeMs());
    if (logRequest.getClientInfo() != null) {
      objectEncoderContext.a("clientInfo", logRequest.getClientInfo());
    }
    // The numeric log source wins; the name is written only when the number is unset.
    if (logRequest.getLogSource() != Integer.MIN_VALUE) {
      objectEncoderContext.a("logSource", logRequest.getLogSource());
    } else if (logRequest.getLogSourceName() != null) {
      objectEncoderContext.a("logSourceName", logRequest.getLogSourceName());
    }
    // Written on every call under the singular key "logEvent", with no null check.
    objectEncoderContext.a("logEvent", logRequest.getLogEvents());
    if (logRequest.getQosTier() != null) {
      // The enum goes out as its name string, e.g. m.UNMETERED_ONLY as "UNMETERED_ONLY".
      objectEncoderContext.a("qosTier", logRequest.getQosTier().name());
    }
  }
}
