// Stand-in for the app's web service and Facebook's Graph API, for tests and the start command; not part of the app.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * One request as the handlers see it: the host, the method, the normalised path, and the
 * parameters merged from the query string and the body (form-urlencoded or multipart/form-data).
 * Body parameters win over query parameters of the same name; multipart file parts are kept apart.
 */
final class Request {
    final String host;
    final String method;
    final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Request(String host, String method, String path) {
        this.host = host;
        this.method = method;
        this.path = path;
    }

    static Request read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        // normalize() turns /WS/../condiciones/ into /condiciones/.
        String path = uri.normalize().getPath();
        Request r = new Request(host, ex.getRequestMethod().toUpperCase(Locale.ROOT), path == null ? "/" : path);
        r.addUrlEncoded(uri.getRawQuery());

        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            r.addMultipart(new ExchangeContext(ex, type));
        } else {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded"))) {
                r.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    /** The parameter's value, or "" when absent. A bare name in a query ("?t&a=1") has the value "". */
    String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** The bytes of a multipart file part, or null. */
    byte[] file(String name) {
        return files.get(name);
    }

    private void addUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void addMultipart(UploadContext context) throws IOException {
        FileUpload upload = new FileUpload(new DiskFileItemFactory());
        upload.setHeaderEncoding("UTF-8");
        Map<String, List<FileItem>> parts;
        try {
            // parseParameterMap rather than parseRequest, whose other overload needs the servlet API.
            parts = upload.parseParameterMap(context);
        } catch (FileUploadException e) {
            throw new IOException("Bad multipart body: " + e.getMessage(), e);
        }
        for (List<FileItem> items : parts.values()) {
            for (FileItem item : items) {
                // Parts sent in httpmime's BROWSER_COMPATIBLE mode carry no charset; read them as UTF-8.
                if (item.isFormField()) {
                    params.put(item.getFieldName(), item.getString("UTF-8"));
                } else {
                    files.put(item.getFieldName(), item.get());
                }
                item.delete();
            }
        }
    }

    /** What commons-fileupload needs to know about the exchange's body. */
    private static final class ExchangeContext implements UploadContext {
        private final HttpExchange ex;
        private final String contentType;

        ExchangeContext(HttpExchange ex, String contentType) {
            this.ex = ex;
            this.contentType = contentType;
        }

        @Override
        public long contentLength() {
            String length = ex.getRequestHeaders().getFirst("Content-Length");
            try {
                return length == null ? -1 : Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        @Deprecated
        public int getContentLength() {
            return (int) Math.min(Integer.MAX_VALUE, contentLength());
        }

        @Override
        public String getCharacterEncoding() {
            return "UTF-8";
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public InputStream getInputStream() {
            return ex.getRequestBody();
        }
    }
}
