// Stand-in for the app's web service and Facebook's Graph API, for tests and the start command; not part of the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;

/**
 * One HTTP server on 127.0.0.1:80 for three host names (stubs/hosts maps them to 127.0.0.1):
 * www.webservice.example (the app's web service, see WebService), graph.facebook.com (see Graph)
 * and static.example (images). Requests are handled one at a time under this class's lock.
 */
public final class StandInServer {
    static final String STATIC_BASE = "http://static.example";
    private static final Pattern UPLOAD = Pattern.compile("/subidas/(\\d{1,9})\\.jpg");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*");

    private static HttpServer server;
    private static Path dataDir;

    private StandInServer() {
    }

    /** Loads the data and serves on 127.0.0.1:80; does nothing if already started. */
    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 0);
            s.createContext("/", StandInServer::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, task -> {
                Thread t = new Thread(task, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("Stand-in server cannot listen on 127.0.0.1:80", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the stand-in server", e);
        }
    }

    /** Back to the seeded state: the data files are read again and everything else is dropped. */
    public static synchronized void reset() {
        dataDir = Path.of(System.getProperty("standin.data", "stubs/data"));
        try {
            WebService.reset(dataDir);
            Graph.reset(dataDir);
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("Stand-in data cannot be read from " + dataDir.toAbsolutePath(), e);
        }
    }

    /** The name saveUsuario.php stored for that uid, or null. */
    public static synchronized String nombreUsuario(String uid) {
        return WebService.nombreUsuario(uid);
    }

    /** A reply: status, Content-Type and body. */
    record Reply(int status, String type, byte[] body) {
        static Reply line(String text) {
            return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply jpeg(byte[] image) {
            return image == null ? notFound() : new Reply(200, "image/jpeg", image);
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                Request r = Request.read(ex);
                synchronized (StandInServer.class) {
                    reply = route(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=UTF-8", ("Error: " + e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(Request r) throws IOException, JSONException {
        switch (r.host) {
            case "www.webservice.example": return WebService.handle(r);
            case "graph.facebook.com": return Graph.handle(r);
            case "static.example": return staticFile(r);
            default: return Reply.notFound();
        }
    }

    /** Seed images, camera uploads, Facebook photos (half size with ?escala=2) and the placeholder. */
    private static Reply staticFile(Request r) throws IOException {
        String path = r.path;
        if (path.equals("/pepsinometro_movil/img/no_publica.jpg")) return Reply.jpeg(imageBytes("no_publica.jpg"));
        if (path.startsWith("/lugares/")) return Reply.jpeg(imageBytes(path.substring("/lugares/".length())));
        if (path.startsWith("/fb/")) {
            byte[] image = imageBytes(path.substring("/fb/".length()));
            if (image != null && r.param("escala").equals("2")) image = halfSize(image);
            return Reply.jpeg(image);
        }
        Matcher upload = UPLOAD.matcher(path);
        if (upload.matches()) return Reply.jpeg(WebService.uploadedImage(Integer.parseInt(upload.group(1))));
        return Reply.notFound();
    }

    /** The bytes of a plain file name under the data folder's img/, or null. */
    static byte[] imageBytes(String name) throws IOException {
        if (!FILE_NAME.matcher(name).matches()) return null;
        Path file = dataDir.resolve("img").resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** {width, height} of an image file. */
    static int[] imageSize(Path file) throws IOException {
        BufferedImage image = ImageIO.read(file.toFile());
        if (image == null) throw new IOException("Not an image: " + file);
        return new int[] {image.getWidth(), image.getHeight()};
    }

    /** The image scaled to half its width and height, as JPEG. */
    private static byte[] halfSize(byte[] image) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) throw new IOException("Not an image");
        BufferedImage half = new BufferedImage(Math.max(1, source.getWidth() / 2), Math.max(1, source.getHeight() / 2),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = half.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, half.getWidth(), half.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(half, "jpg", out);
        return out.toByteArray();
    }
}
