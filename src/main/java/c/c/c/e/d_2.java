package c.c.c.e;

import java.io.IOException;

/** Writes the fields of one value of type T through an {@link e_2} context. */
public interface d_2<T> {
  /**
   * The JSON encoder passes an e_2 as the context, and the fields come out in the order they are
   * written.
   */
  void a(Object value, Object context) throws IOException;
}
