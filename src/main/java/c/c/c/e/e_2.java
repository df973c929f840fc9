package c.c.c.e;

import java.io.IOException;

/** The context a field encoder writes one object's fields through, in the order written. */
public interface e_2 {
  /**
   * Ints and longs are written unquoted, as JSON numbers.
   */
  void a(String name, int value) throws IOException;

  void a(String name, long value) throws IOException;

  /** Writes a string, a number, a list or a value of a registered class; null as null. */
  void a(String name, Object value) throws IOException;
}
