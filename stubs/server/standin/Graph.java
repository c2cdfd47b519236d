// Stand-in for the app's web service and Facebook's Graph API, for tests and the start command; not part of the app.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The few Graph API paths the app uses, on host graph.facebook.com, over the users, albums and
 * photos of facebook.json. Callers hold the StandInServer lock.
 */
final class Graph {
    private static final class User {
        String id, name, email, gender, birthday, picture;
        final List<String> friends = new ArrayList<>();
        final List<Album> albums = new ArrayList<>();
    }

    private static final class Album {
        String id, name;
        final List<Photo> photos = new ArrayList<>();
    }

    private static final class Photo {
        String id, file;
        int width, height;
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Album> albums = new HashMap<>();
    private static final Map<String, Photo> photos = new HashMap<>();
    /** token -> user id */
    private static final Map<String, String> tokens = new HashMap<>();
    /** user id -> posts {id, message}, oldest first */
    private static final Map<String, List<String[]>> feeds = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private Graph() {
    }

    /** Drops tokens and posts and reads facebook.json again. */
    static void reset(Path data) throws IOException, JSONException {
        users.clear();
        albums.clear();
        photos.clear();
        tokens.clear();
        feeds.clear();
        // org.json skips the // comment at the top of the file.
        JSONObject root = new JSONObject(Files.readString(data.resolve("facebook.json"), StandardCharsets.UTF_8));
        JSONArray userList = root.getJSONArray("users");
        for (int i = 0; i < userList.length(); i++) {
            JSONObject u = userList.getJSONObject(i);
            User user = new User();
            user.id = u.getString("id");
            user.name = u.getString("name");
            user.email = u.getString("email");
            user.gender = u.getString("gender");
            user.birthday = u.getString("birthday");
            user.picture = u.getString("picture");
            JSONArray friends = u.getJSONArray("friends");
            for (int j = 0; j < friends.length(); j++) user.friends.add(friends.getString(j));
            JSONArray albumList = u.getJSONArray("albums");
            for (int j = 0; j < albumList.length(); j++) {
                JSONObject a = albumList.getJSONObject(j);
                Album album = new Album();
                album.id = a.getString("id");
                album.name = a.getString("name");
                JSONArray photoList = a.getJSONArray("photos");
                for (int k = 0; k < photoList.length(); k++) {
                    JSONObject p = photoList.getJSONObject(k);
                    Photo photo = new Photo();
                    photo.id = p.getString("id");
                    photo.file = p.getString("file");
                    int[] size = StandInServer.imageSize(data.resolve("img").resolve(photo.file));
                    photo.width = size[0];
                    photo.height = size[1];
                    album.photos.add(photo);
                    photos.put(photo.id, photo);
                }
                user.albums.add(album);
                albums.put(album.id, album);
            }
            users.put(user.id, user);
        }
    }

    static boolean isIssuedToken(String token) {
        return token != null && tokens.containsKey(token);
    }

    static StandInServer.Reply handle(Request r) throws IOException, JSONException {
        String[] parts = r.path.replaceAll("^/+|/+$", "").split("/");
        try {
            if (parts.length == 2 && parts[1].equals("picture")) return picture(parts[0]);
            return json(route(r, parts));
        } catch (GraphError e) {
            // In this stub every error is HTTP 400 with type OAuthException; Facebook also uses
            // other types, such as GraphMethodException for objects that do not exist.
            JSONObject error = new JSONObject().put("message", e.getMessage()).put("type", "OAuthException");
            return new StandInServer.Reply(400, "application/json; charset=UTF-8",
                    new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /{user id}/picture needs no token. */
    private static StandInServer.Reply picture(String who) throws GraphError, IOException {
        User user = users.get(who);
        if (user == null) throw new GraphError("Unsupported get request. Object with ID '" + who + "' does not exist.");
        return StandInServer.Reply.jpeg(StandInServer.imageBytes(user.picture));
    }

    private static JSONObject route(Request r, String[] parts) throws GraphError, JSONException {
        // A token is issued from a bare user parameter, with no client secret or authorization
        // code, unlike Facebook's OAuth endpoint.
        if (parts.length == 2 && parts[0].equals("oauth") && parts[1].equals("access_token")) {
            User user = users.get(r.param("user"));
            if (user == null) throw new GraphError("Unknown user: " + r.param("user"));
            String token = newToken();
            // Issued tokens stay valid until reset, even past the 3600 seconds reported in
            // expires_in, whereas Facebook rejects expired tokens.
            tokens.put(token, user.id);
            return new JSONObject().put("access_token", token).put("expires_in", 3600);
        }

        String me = tokens.get(r.param("access_token"));
        if (me == null) {
            throw new GraphError(r.param("access_token").isEmpty() ? "An active access token must be used to query information about the current user."
                    : "Invalid OAuth access token.");
        }
        String id = parts[0].equals("me") ? me : parts[0];

        if (parts.length == 1) {
            if (users.containsKey(id)) return userJson(users.get(id));
            if (photos.containsKey(id)) return photoJson(photos.get(id));
            throw new GraphError("Unsupported get request. Object with ID '" + parts[0] + "' does not exist.");
        }
        if (parts.length == 2) {
            String edge = parts[1];
            User user = users.get(id);
            if (edge.equals("albums") && user != null) {
                JSONArray data = new JSONArray();
                for (Album a : user.albums) {
                    JSONObject o = new JSONObject().put("id", a.id).put("name", a.name);
                    if (!a.photos.isEmpty()) o.put("cover_photo", a.photos.get(0).id);
                    data.put(o);
                }
                return new JSONObject().put("data", data);
            }
            if (edge.equals("photos") && albums.containsKey(id)) {
                JSONArray data = new JSONArray();
                for (Photo p : albums.get(id).photos) data.put(photoJson(p));
                return new JSONObject().put("data", data);
            }
            if (edge.equals("friends") && user != null) {
                JSONArray data = new JSONArray();
                for (String friendId : user.friends) {
                    User friend = users.get(friendId);
                    if (friend != null) data.put(new JSONObject().put("id", friend.id).put("name", friend.name));
                }
                return new JSONObject().put("data", data);
            }
            if (edge.equals("feed") && id.equals(me)) {
                List<String[]> feed = feeds.computeIfAbsent(me, k -> new ArrayList<>());
                if (r.method.equals("POST")) {
                    String message = r.param("message");
                    if (message.isEmpty()) throw new GraphError("(#100) Missing message or attachment");
                    // Post ids are the user id and a running count from 1, for example "1001_1"
                    // for a first post.
                    String postId = me + "_" + (feed.size() + 1);
                    feed.add(new String[] {postId, message});
                    return new JSONObject().put("id", postId);
                }
                JSONArray data = new JSONArray();
                for (int i = feed.size() - 1; i >= 0; i--) {
                    data.put(new JSONObject().put("id", feed.get(i)[0]).put("message", feed.get(i)[1]));
                }
                return new JSONObject().put("data", data);
            }
        }
        throw new GraphError("Unknown path components: " + r.path);
    }

    private static JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("email", u.email)
                .put("gender", u.gender).put("birthday", u.birthday);
    }

    /** images[0] is the full image, images[1] the half-size one served with ?escala=2. */
    private static JSONObject photoJson(Photo p) throws JSONException {
        String full = StandInServer.STATIC_BASE + "/fb/" + p.file;
        String half = full + "?escala=2";
        JSONArray images = new JSONArray()
                .put(new JSONObject().put("source", full).put("width", p.width).put("height", p.height))
                .put(new JSONObject().put("source", half).put("width", Math.max(1, p.width / 2))
                        .put("height", Math.max(1, p.height / 2)));
        return new JSONObject().put("id", p.id).put("picture", half).put("source", full).put("images", images);
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    private static StandInServer.Reply json(JSONObject o) {
        return new StandInServer.Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Any failure: answered as HTTP 400 with an OAuthException error object. */
    private static final class GraphError extends Exception {
        private static final long serialVersionUID = 1L;

        GraphError(String message) {
            super(message);
        }
    }
}
