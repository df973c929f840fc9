/*
 * Pairs six classes with one encoder object each on a builder, then returns what the builder's a()
 * produces.
 */
package com.google.android.datatransport.cct.b;

public class o {

  public static c.c.c.e.a a() {
    c.c.c.e.i.d_2 builder = new c.c.c.e.i.d_2();
    builder.a_5(e_2.class, new l());
    builder.a_5(h.class, new s());
    builder.a_5(f_2.class, new n());
    builder.a_5(g_2.class, new q());
    builder.a_5(d_2.class, new c_2());
    builder.a_5(j.class, new v());
    return builder.a();
  }
}
