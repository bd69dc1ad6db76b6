package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server replacement's catalogue (part of StubServer): the seed file server/seed.json and the
 * JSON shapes the app reads (AlbumPublish, AlbumXMedias, Media/MediaPub, RecPublish, HomeAd, ...).
 * A media's vid (dataPath) is "vid-" + its id, and its medPubId is its id. Picture URLs point at
 * files/pic/ on the server. Which albums a caller may see is decided by StubServer.
 */
final class Catalog {
    final JSONObject seed;
    private final Map<Integer, JSONObject> albums = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> medias = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> albumOfMedia = new LinkedHashMap<Integer, JSONObject>();

    Catalog(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        seed = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        for (JSONObject a : objects(seed.getJSONArray("albums"))) {
            albums.put(a.getInteger("id"), a);
            for (JSONObject m : objects(a.getJSONArray("medias"))) {
                medias.put(m.getInteger("id"), m);
                if (!albumOfMedia.containsKey(m.getInteger("id"))) {
                    albumOfMedia.put(m.getInteger("id"), a);
                }
            }
        }
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    // ---- categories ----

    /** The months of an edition, or null when the name is not an edition. */
    List<String> months(String edition) {
        for (JSONObject e : objects(seed.getJSONArray("editions"))) {
            if (e.getString("name").equals(edition)) {
                return e.getJSONArray("months").toJavaList(String.class);
            }
        }
        return null;
    }

    boolean isRound(String category) {
        return seed.getJSONArray("rounds").contains(category);
    }

    boolean isExpackage(String category) {
        return seed.getJSONArray("expackages").contains(category);
    }

    /** The tourist, island and choice areas and the experience packages are open to everyone. */
    boolean isFree(String category) {
        return seed.getJSONObject("tourist").containsValue(category) || isExpackage(category);
    }

    /** "albums", "island" or "choice" → the category name that area shows. */
    String touristCategory(String area) {
        return seed.getJSONObject("tourist").getString(area);
    }

    // ---- lookups ----

    List<JSONObject> albumsOf(String category) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : albums.values()) {
            if (a.getString("category").equals(category)) {
                list.add(a);
            }
        }
        return list;
    }

    JSONObject album(int id) {
        return albums.get(id);
    }

    /** A media by its vid ("vid-101") or by its plain id ("101"); null when unknown. */
    JSONObject media(String vidOrId) {
        String id = vidOrId.startsWith("vid-") ? vidOrId.substring(4) : vidOrId;
        try {
            return medias.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    JSONObject media(int id) {
        return medias.get(id);
    }

    JSONObject albumOf(JSONObject media) {
        return albumOfMedia.get(media.getInteger("id"));
    }

    List<JSONObject> albumsHolding(int mediaId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : albums.values()) {
            for (JSONObject m : objects(a.getJSONArray("medias"))) {
                if (m.getIntValue("id") == mediaId) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    List<JSONObject> recommendsOf(String category) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : objects(seed.getJSONArray("recommends"))) {
            if (r.getString("category").equals(category)) {
                list.add(r);
            }
        }
        return list;
    }

    JSONObject find(String list, String key, String value) {
        for (JSONObject o : objects(seed.getJSONArray(list))) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    /** Label names that hold the media, comma-joined (the "label" of play info). */
    String labelsOf(int mediaId) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject l : objects(seed.getJSONArray("labels"))) {
            if (l.getJSONArray("medias").contains(mediaId)) {
                sb.append(sb.length() > 0 ? "," : "").append(l.getString("name"));
            }
        }
        return sb.toString();
    }

    // ---- answer shapes ----

    /** Media / MediaPub. */
    JSONObject mediaJson(JSONObject m, JSONObject album, String base) {
        JSONObject o = new JSONObject(true);
        int id = m.getIntValue("id");
        o.put("id", id);
        o.put("medPubId", id);
        o.put("albumId", album.getIntValue("id"));
        o.put("name", m.getString("name"));
        o.put("type", m.getIntValue("type"));
        o.put("duration", m.getIntValue("duration"));
        o.put("dataPath", "vid-" + id);
        o.put("pictureUrl", base + "files/pic/m" + id + ".png");
        o.put("description", text(m, "description"));
        o.put("copyright", text(album, "copyright"));
        o.put("timeUpdated", updated(album));
        o.put("yearMonth", album.getString("yearsMonth"));
        o.put("version", album.getString("category"));
        return o;
    }

    /** AlbumXMedias (also HomeSelectedBean and AlbumSer). */
    JSONObject albumJson(JSONObject a, String base) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.getIntValue("id"));
        o.put("name", a.getString("name"));
        o.put("yearsMonth", a.getString("yearsMonth"));
        o.put("version", a.getString("category"));
        o.put("versionMark", versionMark(a));
        o.put("copyright", text(a, "copyright"));
        o.put("gift", a.getIntValue("gift"));
        o.put("albumPic", base + "files/pic/a" + a.getIntValue("id") + ".png");
        o.put("reversion", "0");
        o.put("timeUpdated", updated(a));
        JSONArray list = new JSONArray();
        for (JSONObject m : objects(a.getJSONArray("medias"))) {
            list.add(mediaJson(m, a, base));
        }
        o.put("medias", list);
        return o;
    }

    /** An album's A/B mark; albums without one carry their month. */
    static String versionMark(JSONObject a) {
        return a.containsKey("versionMark") ? a.getString("versionMark") : a.getString("yearsMonth");
    }

    JSONObject albumPublish(String category, Collection<JSONObject> list, String base) {
        JSONObject o = new JSONObject(true);
        o.put("cbsNumber", category);
        o.put("name", category);
        JSONArray items = new JSONArray();
        for (JSONObject a : list) {
            items.add(albumJson(a, base));
        }
        o.put("albumXMedias", items);
        return o;
    }

    JSONObject recPublish(String category, Collection<JSONObject> recs, String base) {
        JSONObject o = new JSONObject(true);
        o.put("cbsNumber", category);
        JSONArray items = new JSONArray();
        for (JSONObject r : recs) {
            JSONObject rec = new JSONObject(true);
            rec.put("recId", r.getIntValue("recId"));
            rec.put("gift", r.getIntValue("gift"));
            rec.put("yearsMonth", r.getString("yearsMonth"));
            rec.put("version", category);
            JSONArray pubs = new JSONArray();
            for (Object id : r.getJSONArray("medias")) {
                JSONObject m = medias.get(((Number) id).intValue());
                pubs.add(mediaJson(m, albumOf(m), base));
            }
            rec.put("mediaPubs", pubs);
            items.add(rec);
        }
        o.put("recommends", items);
        return o;
    }

    /** Ad (from an "ads" seed entry). */
    JSONObject adJson(JSONObject ad, String base) {
        JSONObject o = new JSONObject(true);
        o.put("id", ad.getIntValue("id"));
        o.put("name", ad.getString("name"));
        o.put("description", text(ad, "description"));
        o.put("position", ad.getIntValue("position"));
        o.put("type", ad.getString("type"));
        o.put("pictureUrl", base + "files/pic/ad" + ad.getIntValue("id") + ".png");
        o.put("originUrl", text(ad, "originUrl"));
        o.put("outUrl", text(ad, "outUrl"));
        return o;
    }

    /** HomeAd: the category's ads at the given positions (all positions when null). */
    JSONObject homeAd(String category, List<String> positions, String base) {
        JSONObject o = new JSONObject(true);
        List<String> names = new ArrayList<String>();
        for (JSONObject e : objects(seed.getJSONArray("editions"))) {
            names.add(e.getString("name"));
        }
        o.put("id", names.indexOf(category) + 1);
        o.put("name", category);
        o.put("cbsNumber", category);
        JSONArray ads = new JSONArray();
        for (JSONObject ad : objects(seed.getJSONArray("ads"))) {
            if (ad.getString("category").equals(category)
                    && (positions == null || positions.contains(ad.getString("position")))) {
                ads.add(adJson(ad, base));
            }
        }
        o.put("ads", ads);
        return o;
    }

    /**
     * NoticePublish of a category at a position (all positions when null); an empty answer when
     * there is none, as HomeFragment reads any NoticePublish as holding a notice.
     */
    Object notices(String category, String position, String base) {
        JSONArray list = new JSONArray();
        for (JSONObject n : objects(seed.getJSONArray("notices"))) {
            if (n.getString("category").equals(category)
                    && (position == null || position.equals(n.getString("position")))) {
                JSONObject o = new JSONObject(true);
                o.put("originUrl", base + "files/pic/n" + n.getIntValue("id") + ".png");
                o.put("outUrl", text(n, "outUrl"));
                list.add(o);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("notices", list);
        return list.isEmpty() ? "" : o;
    }

    static String text(JSONObject o, String key) {
        return o.containsKey(key) ? o.getString(key) : "";
    }

    private static String updated(JSONObject album) {
        String ym = album.getString("yearsMonth");
        return ym.substring(0, 4) + "-" + ym.substring(4, 6) + "-01 00:00:00";
    }
}
