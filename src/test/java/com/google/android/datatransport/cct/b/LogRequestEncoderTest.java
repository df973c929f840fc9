package com.google.android.datatransport.cct.b;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class LogRequestEncoderTest {

  private static String encode(r... requests) throws IOException {
    return o.a().a(new e_2(Arrays.asList(requests)));
  }

  private static List<p> events(p... events) {
    return Arrays.asList(events);
  }

  @Test
  public void encodesBatchOfTwoRequestsWithSetFieldsOnly() throws IOException {
    d_2 device = new d_2(29, "M1", "hw", "dev", "prod", "B1", "Acme", "acme/prod:10/B1");
    r first = r.a()
        .a(1000L)
        .b(20L)
        .a(new f_2(b_2.ClientType.ANDROID, device))
        .a(events(new g_2(990L, 10L, null)))
        .a();
    r second = r.a()
        .b("battery-log")
        .a(2000L)
        .b(30L)
        .a(events(new g_2(1990L, 25L, new j(j.NetworkType.MOBILE, j.MobileSubtype.LTE))))
        .a(m.UNMETERED_ONLY)
        .a();

    assertEquals("{\"logRequest\":["
        + "{\"requestTimeMs\":1000,\"requestUptimeMs\":20,"
        + "\"clientInfo\":{\"clientType\":\"ANDROID\",\"androidClientInfo\":{"
        + "\"sdkVersion\":29,\"model\":\"M1\",\"hardware\":\"hw\",\"device\":\"dev\","
        + "\"product\":\"prod\",\"osBuild\":\"B1\",\"manufacturer\":\"Acme\","
        + "\"fingerprint\":\"acme/prod:10/B1\"}},"
        + "\"logEvent\":[{\"eventTimeMs\":990,\"eventUptimeMs\":10}]},"
        + "{\"requestTimeMs\":2000,\"requestUptimeMs\":30,\"logSourceName\":\"battery-log\","
        + "\"logEvent\":[{\"eventTimeMs\":1990,\"eventUptimeMs\":25,"
        + "\"networkConnectionInfo\":{\"mobileSubtype\":\"LTE\",\"networkType\":\"MOBILE\"}}],"
        + "\"qosTier\":\"UNMETERED_ONLY\"}]}",
        encode(first, second));
  }

  @Test
  public void numericLogSourceWinsOverNameAndZeroCountsAsSet() throws IOException {
    List<p> none = Collections.emptyList();
    r both = r.a().b(7).b("named").a(1L).b(2L).a(none).a();
    r zero = r.a().b(0).a(1L).b(2L).a(none).a();
    r neither = r.a().a(1L).b(2L).a(none).a();

    assertEquals("{\"logRequest\":["
        + "{\"requestTimeMs\":1,\"requestUptimeMs\":2,\"logSource\":7,\"logEvent\":[]},"
        + "{\"requestTimeMs\":1,\"requestUptimeMs\":2,\"logSource\":0,\"logEvent\":[]},"
        + "{\"requestTimeMs\":1,\"requestUptimeMs\":2,\"logEvent\":[]}]}",
        encode(both, zero, neither));
  }

  @Test
  public void unsetDeviceFieldsLeftOutAndStringsEscaped() throws IOException {
    d_2 unset = new d_2(Integer.MIN_VALUE, null, null, null, null, null, null, null);
    d_2 sdkZero = new d_2(0, "a\"b\\c\nd", null, null, null, null, null, null);
    r request = r.a().a(1L).b(2L).a(new f_2(null, unset)).a(events()).a();
    r other = r.a().a(1L).b(2L).a(new f_2(null, sdkZero)).a(events()).a();

    assertEquals("{\"logRequest\":["
        + "{\"requestTimeMs\":1,\"requestUptimeMs\":2,"
        + "\"clientInfo\":{\"androidClientInfo\":{}},\"logEvent\":[]},"
        + "{\"requestTimeMs\":1,\"requestUptimeMs\":2,"
        + "\"clientInfo\":{\"androidClientInfo\":{\"sdkVersion\":0,"
        + "\"model\":\"a\\\"b\\\\c\\u000ad\"}},\"logEvent\":[]}]}",
        encode(request, other));
  }
}
