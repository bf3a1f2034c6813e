import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the subscription server, which is outside code: a small HTTP server on 127.0.0.1
 * that always refuses. SubscriptionCanvas posts to the URL of the JAD attribute
 * MW-Subscription-Url and accepts only one reply; this server answers "X" to every request, so
 * the game never starts through it.
 * Run: java stubs/SubscriptionServer.java PORT
 */
public final class SubscriptionServer
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                InputStream in = exchange.getRequestBody();
                while (in.read() != -1)
                {
                }
                byte[] refusal = "X".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, refusal.length);
                OutputStream out = exchange.getResponseBody();
                out.write(refusal);
                out.close();
            }
        });
        server.start();
        System.out.println("subscription stand-in refusing on 127.0.0.1:" + port);
    }
}
