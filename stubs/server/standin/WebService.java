// Stand-in for the app's web service and Facebook's Graph API, for tests and the start command; not part of the app.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * The app's web service under http://www.webservice.example/WS/. Every reply is one text line:
 * records joined with '|', fields with '#'. Callers hold the StandInServer lock.
 */
final class WebService {
    private static final int PAGE = 10;

    /** A photo of the gallery: a seeded place (no owner) or an upload. */
    private static final class Photo {
        final int id;
        final String description;
        final String imageUrl;
        final String owner;
        final String sticker;
        int si;
        int no;

        Photo(int id, String description, String imageUrl, String owner, String sticker, int si, int no) {
            this.id = id;
            this.description = description;
            this.imageUrl = imageUrl;
            this.owner = owner;
            this.sticker = sticker;
            this.si = si;
            this.no = no;
        }

        int count(String kind) {
            return kind.equals("si") ? si : no;
        }

        /** The gallery and ranking record: id#description#imageUrl#si#no. */
        String record() {
            return id + "#" + description + "#" + imageUrl + "#" + si + "#" + no;
        }
    }

    /** Seeded places first, then uploads, in order. */
    private static final List<Photo> gallery = new ArrayList<>();
    private static final Map<Integer, byte[]> uploadedImages = new HashMap<>();
    private static final Set<String> acceptedImeis = new HashSet<>();
    /** uid -> {nombre, mail, genero, fecha_nacimiento} */
    private static final Map<String, String[]> users = new HashMap<>();
    /** "uid#photoId" for every vote and every report. */
    private static final Set<String> votes = new HashSet<>();
    private static final Set<String> complaints = new HashSet<>();
    private static String instructions = "";
    private static String conditionsHtml = "";

    private WebService() {
    }

    /** Drops all state and reads the seed data again from the data folder. */
    static void reset(Path data) throws IOException {
        gallery.clear();
        uploadedImages.clear();
        acceptedImeis.clear();
        users.clear();
        votes.clear();
        complaints.clear();
        for (String line : dataLines(data.resolve("lugares.txt"))) {
            String[] f = line.split("#");
            if (f.length != 5) throw new IOException("Bad line in lugares.txt: " + line);
            gallery.add(new Photo(Integer.parseInt(f[0].trim()), f[1].trim(),
                    StandInServer.STATIC_BASE + "/lugares/" + f[2].trim(), null, null,
                    Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim())));
        }
        List<String> text = dataLines(data.resolve("instrucciones.txt"));
        instructions = text.isEmpty() ? "" : clean(text.get(0));
        conditionsHtml = Files.readString(data.resolve("condiciones.html"), StandardCharsets.UTF_8);
    }

    static String nombreUsuario(String uid) {
        String[] user = users.get(uid);
        return user == null ? null : user[0];
    }

    /** The bytes of a camera upload, or null. */
    static byte[] uploadedImage(int id) {
        return uploadedImages.get(id);
    }

    static StandInServer.Reply handle(Request r) {
        switch (r.path) {
            case "/WS/getGaleria.php": return StandInServer.Reply.line(getGaleria(r));
            case "/WS/getInstructions.php": return StandInServer.Reply.line(getInstructions(r));
            case "/WS/saveInstructions.php": return StandInServer.Reply.line(saveInstructions(r));
            case "/WS/saveUsuario.php": return StandInServer.Reply.line(saveUsuario(r));
            case "/WS/setVoto.php": return StandInServer.Reply.line(setVoto(r));
            case "/WS/saveComplaint.php": return StandInServer.Reply.line(saveComplaint(r));
            case "/WS/getRanking.php": return StandInServer.Reply.line(getRanking(r));
            case "/WS/getPublicaciones.php": return StandInServer.Reply.line(getPublicaciones(r));
            case "/WS/saveImagenLugar.php": return StandInServer.Reply.line(saveImagenLugar(r));
            case "/condiciones/":
            case "/condiciones":
                return new StandInServer.Reply(200, "text/html; charset=UTF-8",
                        conditionsHtml.getBytes(StandardCharsets.UTF_8));
            default: return StandInServer.Reply.notFound();
        }
    }

    /** 10 records from the 1-based position contador; "NO" past the end. */
    private static String getGaleria(Request r) {
        int from = toInt(r.param("contador"));
        if (from < 1 || from > gallery.size()) return "NO";
        return records(gallery.subList(from - 1, Math.min(gallery.size(), from - 1 + PAGE)));
    }

    private static String getInstructions(Request r) {
        String accepted = acceptedImeis.contains(r.param("imei")) ? "1" : "0";
        return accepted + "#pepsinometro#pepsinometro#" + instructions;
    }

    private static String saveInstructions(Request r) {
        String imei = r.param("imei");
        if (imei.isEmpty()) return "NO";
        acceptedImeis.add(imei);
        return "OK";
    }

    private static String saveUsuario(Request r) {
        String uid = r.param("uid");
        if (uid.isEmpty()) return "NO";
        users.put(uid, new String[] {r.param("nombre"), r.param("mail"), r.param("genero"), r.param("fecha_nacimiento")});
        return "OK";
    }

    /** One vote per user and photo, whatever its kind. */
    private static String setVoto(Request r) {
        String kind = r.param("tipo_voto");
        String user = r.param("id_usuario");
        Photo photo = find(r.param("id_foto"));
        if (photo == null || user.isEmpty() || !(kind.equals("si") || kind.equals("no"))) return "NO";
        if (!votes.add(user + "#" + photo.id)) return "NO";
        if (kind.equals("si")) photo.si++;
        else photo.no++;
        return "OK";
    }

    private static String saveComplaint(Request r) {
        String uid = r.param("uid");
        Photo photo = find(r.param("id_foto"));
        if (photo == null || uid.isEmpty()) return "NO";
        return complaints.add(uid + "#" + photo.id) ? "OK" : "NO";
    }

    /** The whole gallery, highest count of that kind first; ties keep gallery order. */
    private static String getRanking(Request r) {
        String kind = r.param("tipo_voto");
        if (!(kind.equals("si") || kind.equals("no")) || gallery.isEmpty()) return "NO";
        List<Photo> sorted = new ArrayList<>(gallery);
        sorted.sort(Comparator.comparingInt((Photo p) -> p.count(kind)).reversed()); // List.sort is stable
        return records(sorted);
    }

    /** That user's uploads as id#imageUrl#si#no. */
    private static String getPublicaciones(Request r) {
        String user = r.param("id_usuario");
        StringJoiner out = new StringJoiner("|");
        for (Photo p : gallery) {
            if (!user.isEmpty() && user.equals(p.owner)) out.add(p.id + "#" + p.imageUrl + "#" + p.si + "#" + p.no);
        }
        return out.length() == 0 ? "NO" : out.toString();
    }

    /**
     * A new photo of a place. From the camera, imagen_persona is a file part kept and served as
     * /subidas/id.jpg; from Facebook it is the photo's URL, taken only with a token the Graph
     * stand-in issued.
     */
    private static String saveImagenLugar(Request r) {
        String sticker = r.param("tipo_sticker");
        String user = r.param("id_usuario");
        if (!(sticker.equals("pepsi") || sticker.equals("pepno")) || user.isEmpty()) return "NO";
        int id = 1;
        for (Photo p : gallery) id = Math.max(id, p.id + 1);
        String imageUrl;
        switch (r.param("tipo_origen")) {
            case "camara": {
                byte[] image = r.file("imagen_persona");
                if (image == null || image.length == 0) return "NO";
                uploadedImages.put(id, image);
                imageUrl = StandInServer.STATIC_BASE + "/subidas/" + id + ".jpg";
                break;
            }
            case "facebook": {
                imageUrl = r.param("imagen_persona");
                if (!Graph.isIssuedToken(r.param("access_token"))) return "NO";
                if (!imageUrl.startsWith("http") || !imageUrl.equals(clean(imageUrl))) return "NO";
                break;
            }
            default:
                return "NO";
        }
        gallery.add(new Photo(id, clean(r.param("descripcion")), imageUrl, user, sticker, 0, 0));
        return "OK";
    }

    private static Photo find(String id) {
        int wanted = toInt(id);
        for (Photo p : gallery) {
            if (p.id == wanted) return p;
        }
        return null;
    }

    private static String records(List<Photo> photos) {
        StringJoiner out = new StringJoiner("|");
        for (Photo p : photos) out.add(p.record());
        return out.toString();
    }

    /** The number, or 0 when the text is not one. */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps free text from breaking the one-line, '|' and '#' separated format. */
    private static String clean(String text) {
        return text.replaceAll("[#|\\r\\n]", " ").trim();
    }

    /** The file's lines that are neither blank nor // comments. */
    private static List<String> dataLines(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.trim().startsWith("//")) lines.add(line);
        }
        return lines;
    }
}
