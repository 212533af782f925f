/*
 * Small replacement for the Fallout banner server, the app's own house-ad server, which cannot be
 * had here. It serves its own few placeholder banners, each a plain block of colour, in turn: a
 * POST to /banner answers the next banner's JSON (id, label, width, height, url_banner,
 * url_target), and url_banner, a GET of /banner/<id>.png, serves its image. Anything else is 404.
 * Start it with: java -cp target/classes fallout.FalloutBannerServer [port], default 8080.
 */
package fallout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class FalloutBannerServer implements HttpHandler {

    /**
     * id, label, width, height, colour, target
     */
    private static final String[][] BANNERS = {
            {"1", "Square Frames", "320", "50", "2196F3", "https://www.example.org/square-frames"},
            {"2", "Square Collage", "320", "50", "FF9800", "https://www.example.org/square-collage"},
            {"3", "Square Stickers", "320", "50", "4CAF50", "https://www.example.org/square-stickers"}
    };

    private final HttpServer server;
    private final AtomicInteger next_banner = new AtomicInteger();

    private FalloutBannerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/banner", this);
        server.start();
    }

    /**
     * @param port The port to listen on, 0 for any free one
     */
    public static FalloutBannerServer start(int port) throws IOException {
        return new FalloutBannerServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/banner") && exchange.getRequestMethod().equals("POST")) {
            String[] banner = BANNERS[next_banner.getAndIncrement() % BANNERS.length];
            String url_banner = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/banner/" + banner[0] + ".png";
            String json = String.format("{\"id\": \"%s\", \"label\": \"%s\", \"width\": \"%s\", \"height\": \"%s\", "
                    + "\"url_banner\": \"%s\", \"url_target\": \"%s\"}", banner[0], banner[1], banner[2], banner[3], url_banner, banner[5]);
            answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (String[] banner : BANNERS) {
            if (path.equals("/banner/" + banner[0] + ".png")) {
                BufferedImage image = new BufferedImage(Integer.parseInt(banner[2]), Integer.parseInt(banner[3]), BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(Integer.parseInt(banner[4], 16)));
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                answer(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FalloutBannerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Fallout banner server on http://localhost:" + server.getPort() + "/banner");
    }
}
