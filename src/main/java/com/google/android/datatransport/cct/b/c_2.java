/*
 * Writes a cast object's device fields to the output as named values, in a fixed order from
 * sdkVersion to fingerprint, omitting any that are unset.
 */
package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class c_2 implements c.c.c.e.d_2<d_2> {
  @Override
  public void a(Object obj, Object output) throws IOException {
    d_2 androidClientInfo = (d_2) obj;
    c.c.c.e.e_2 objectEncoderContext = (c.c.c.e.e_2) output;
    // Integer.MIN_VALUE is treated as unset, since an int cannot be null; i() returning 26 writes
    // sdkVersion 26, while MIN_VALUE writes nothing.
    if (androidClientInfo.i() != Integer.MIN_VALUE) {
      objectEncoderContext.a("sdkVersion", androidClientInfo.i());
    }
    if (androidClientInfo.f() != null) {
      objectEncoderContext.a("model", androidClientInfo.f());
    }
    if (androidClientInfo.d() != null) {
      objectEncoderContext.a("hardware", androidClientInfo.d());
    }
    if (androidClientInfo.b() != null) {
      objectEncoderContext.a("device", androidClientInfo.b());
    }
    if (androidClientInfo.h() != null) {
      objectEncoderContext.a("product", androidClientInfo.h());
    }
    if (androidClientInfo.g() != null) {
      objectEncoderContext.a("osBuild", androidClientInfo.g());
    }
    if (androidClientInfo.e() != null) {
      objectEncoderContext.a("manufacturer", androidClientInfo.e());
    }
    if (androidClientInfo.c() != null) {
      objectEncoderContext.a("fingerprint", androidClientInfo.c());
    }
  }
}
