/*
 * Turns objects into JSON text. a_5 registers one field encoder per class, and a builds an encoder
 * over a copy of those registrations. Each encode call writes into one StringBuilder through a
 * JsonContext, whose value method picks the JSON form by runtime type and wraps a registered
 * class's fields in braces using a fresh nested context.
 */
package c.c.c.e.i;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Collects one field encoder per class and builds a JSON encoder from them. */
public class d_2 {
  /**
   * Keyed by exact class; registering a class again replaces its earlier encoder.
   */
  private final Map<Class<?>, c.c.c.e.d_2<?>> encoders = new HashMap<>();

  public <T> d_2 a_5(Class<T> type, c.c.c.e.d_2<? super T> encoder) {
    encoders.put(type, encoder);
    return this;
  }

  public c.c.c.e.a a() {
    // A copy, so registrations made after a returns do not change the built encoder.
    Map<Class<?>, c.c.c.e.d_2<?>> registered = new HashMap<>(encoders);
    return value -> {
      StringBuilder out = new StringBuilder();
      new JsonContext(out, registered).value(value);
      return out.toString();
    };
  }

  /** Writes one JSON object's fields; a nested object gets a context of its own. */
  private static final class JsonContext implements c.c.c.e.e_2 {
    private final StringBuilder out;
    private final Map<Class<?>, c.c.c.e.d_2<?>> encoders;
    /**
     * Cleared by the first field, so name puts a comma before each later field.
     */
    private boolean empty = true;

    JsonContext(StringBuilder out, Map<Class<?>, c.c.c.e.d_2<?>> encoders) {
      this.out = out;
      this.encoders = encoders;
    }

    @Override
    public void a(String name, int value) {
      name(name).append(value);
    }

    @Override
    public void a(String name, long value) {
      name(name).append(value);
    }

    @Override
    public void a(String name, Object value) throws IOException {
      name(name);
      value(value);
    }

    /**
     * Returns the builder after the colon so the int and long overloads can append their number
     * directly.
     */
    private StringBuilder name(String name) {
      if (!empty) {
        out.append(',');
      }
      empty = false;
      quote(name);
      return out.append(':');
    }

    void value(Object value) throws IOException {
      // A null appends the text null; a number appends its toString.
      if (value == null || value instanceof Number) {
        out.append(value);
      } else if (value instanceof String) {
        quote((String) value);
      } else if (value instanceof Collection) {
        out.append('[');
        boolean first = true;
        for (Object item : (Collection<?>) value) {
          if (!first) {
            out.append(',');
          }
          first = false;
          value(item);
        }
        out.append(']');
      } else {
        // Looked up by the exact runtime class, so a subclass of a registered class is not found
        // and throws.
        c.c.c.e.d_2<?> encoder = encoders.get(value.getClass());
        if (encoder == null) {
          throw new IOException("No encoder registered for " + value.getClass().getName());
        }
        out.append('{');
        // A new context restarts the comma state for the nested object. Example: an encoder
        // writing id 1 then tags [x] yields {"id":1,"tags":["x"]}.
        encoder.a(value, new JsonContext(out, encoders));
        out.append('}');
      }
    }

    private void quote(String text) {
      out.append('"');
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '"' || c == '\\') {
          out.append('\\').append(c);
        } else if (c < 0x20) {
          out.append(String.format("\\u%04x", (int) c));
        } else {
          out.append(c);
        }
      }
      out.append('"');
    }
  }
}
