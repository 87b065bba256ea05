/*
 * Stand-in for the host's two servers that Utils asks, on loopback: the cloud's
 * /api/getcountryforip, answering {"country": …, "latlong": …}, and the Windows frontend's
 * /gpscoordinates, answering "lat,long".
 * Run: java -cp target/classes standin.HostServer PORT COUNTRY LAT,LONG
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HostServer {

    /** Port 0 takes a free port: read it from getAddress(). */
    public static HttpServer start(int port, String country, String latlong) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        answer(server, "/api/getcountryforip", "{\"country\": \"" + country + "\", \"latlong\": \"" + latlong + "\"}");
        answer(server, "/gpscoordinates", latlong);
        server.start();
        return server;
    }

    private static void answer(HttpServer server, String path, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Host servers on 127.0.0.1:" + server.getAddress().getPort());
    }
}
