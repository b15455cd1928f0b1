/*
 * Starts an HTTP server on loopback that replies with the request method, the value of the
 * Platform header and the request body. It then checks that HttpUtility's GET and POST reach that
 * server and that its readers return the reply. Each request is read and disconnected before the
 * next one is sent.
 */
package com.dranevex.callmanage;

import com.dranevex.callmanage.utils.HttpUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Job 15: HttpUtility's GET and POST against a server on loopback, and reading the reply. */
public class HttpUtilityTest {

    @Test
    public void getAndPostAreSentAndTheirRepliesRead() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            // getFirst returns null when there is no Platform header, and that shows up as the
            // text "null".
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Platform")
                    + "\n" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            HttpUtility.sendGetRequest(url);
            // A GET carries the header "Platform: android" and has an empty body.
            assertEquals("GET android", HttpUtility.readSingleLineRespone());
            HttpUtility.disconnect();

            // A LinkedHashMap keeps insertion order, so the encoded body has a fixed order.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("name", "Asha Rao");
            form.put("n", "+91");
            HttpUtility.sendPostRequest(url, form);
            // A POST sends no Platform header. The form is URL-encoded with a space as "+" and "+"
            // as "%2B", and every pair, including the last, ends in "&".
            assertEquals(Arrays.asList("POST null", "name=Asha+Rao&n=%2B91&"), Arrays.asList(HttpUtility.readMultipleLinesRespone()));
            HttpUtility.disconnect();
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
