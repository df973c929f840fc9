package c.c.c.e;

import java.io.IOException;

/** An encoder built from registered field encoders. */
public interface a {
  /** Returns the value as JSON text. */
  String a(Object value) throws IOException;
}
