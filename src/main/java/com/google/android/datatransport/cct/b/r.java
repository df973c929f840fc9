package com.google.android.datatransport.cct.b;

import java.util.List;

public abstract class r {
  public static a a() {
    h.b_2 builder = new h.b_2();
    builder.a(Integer.MIN_VALUE);
    return builder;
  }

  public abstract static class a {
    public a b(int code) {
      a(code);
      return this;
    }

    public a b(String sourceExtension) {
      a(sourceExtension);
      return this;
    }

    abstract a a(int code);

    public abstract a a(long value);

    public abstract a a(b_2 value);

    public abstract a a(m value);

    abstract a a(String sourceExtension);

    public abstract a a(List<p> value);

    public abstract r a();

    public abstract a b(long value);
  }
}
