// Stand-in for the Bmob cloud (not reachable here): rows live in a local store, one JSON file per
// table in <files dir>/bmob/, written with gson; uploaded files are copied to <files dir>/bmob/files/.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;

/**
 * Tables load lazily from <name>.json on first use and stay cached in a static map until open
 * clears it. Each insert or update rewrites the whole table file, and the session file is read
 * once and then cached. Rows map to objects by reflection over the non-static, non-transient
 * fields below BmobObject. A pointer is stored as {"__type":"Pointer",className,objectId} and a
 * file as {"__type":"File",filename,url}. fromRow fills a pointer from its row only when its
 * dotted path is in include; otherwise the object holds just the objectId. insert drops JSON-null
 * columns and gives the row an unused 10-character id, with createdAt equal to updatedAt. update
 * refuses, with 209, a phone number already held by another "_User" row. dir() throws until open
 * has run. In compare, null sorts first, two numbers compare by value, and everything else
 * compares as strings.
 */
public final class LocalStore {
    static final Gson GSON = new Gson();
    static final Set<String> NO_INCLUDE = Collections.emptySet();
    private static final Random RANDOM = new Random();
    private static final Map<String, JsonArray> tables = new HashMap<>();
    private static File dir;
    private static String session;
    private static boolean sessionRead;

    private LocalStore() {
    }

    static void open(Context context) {
        dir = new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
        tables.clear();
        sessionRead = false;
    }

    public static File dir() {
        if (dir == null) throw new IllegalStateException("Bmob.initialize was not called");
        return dir;
    }

    /** Callbacks come later on the main thread, as answers from a server would. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String newId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String now() {
        return new BmobDate(new Date()).getDate();
    }

    static JsonArray table(String name) {
        JsonArray t = tables.get(name);
        if (t == null) {
            t = new JsonArray();
            File f = new File(dir(), name + ".json");
            if (f.isFile()) {
                try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                    JsonArray read = GSON.fromJson(r, JsonArray.class);
                    if (read != null) t = read;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            tables.put(name, t);
        }
        return t;
    }

    static void write(String name) {
        try (Writer w = Files.newBufferedWriter(new File(dir(), name + ".json").toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(table(name), w);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject find(String table, String objectId) {
        for (JsonElement e : table(table)) {
            if (objectId != null && objectId.equals(str(e.getAsJsonObject(), "objectId"))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject insert(String table, JsonObject row) {
        for (String key : new ArrayList<>(row.keySet())) if (row.get(key).isJsonNull()) row.remove(key);
        String id;
        do id = newId(); while (find(table, id) != null);
        row.addProperty("objectId", id);
        row.addProperty("createdAt", now());
        row.addProperty("updatedAt", row.get("createdAt").getAsString());
        table(table).add(row);
        write(table);
        return row;
    }

    /** Writes only the columns in changes (a JSON null unsets one); null when done, else the error. */
    static BmobException update(String table, String objectId, JsonObject changes) {
        if (objectId == null) return new BmobException(104, "objectId is null.");
        JsonObject row = find(table, objectId);
        if (row == null) return new BmobException(101, "object not found for " + objectId + ".");
        JsonElement phone = changes.get("mobilePhoneNumber");
        if ("_User".equals(table) && phone != null && !phone.isJsonNull()) {
            for (JsonElement e : table(table)) {
                if (e != row && phone.equals(e.getAsJsonObject().get("mobilePhoneNumber"))) {
                    return new BmobException(209, "该手机号码已经存在");
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (e.getValue().isJsonNull()) row.remove(e.getKey());
            else row.add(e.getKey(), e.getValue());
        }
        row.addProperty("updatedAt", now());
        write(table);
        return null;
    }

    static String session() {
        if (!sessionRead) {
            File f = new File(dir(), "session");
            try {
                session = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                session = null;
            }
            sessionRead = true;
        }
        return session;
    }

    static void setSession(String userId) {
        session = userId;
        sessionRead = true;
        File f = new File(dir(), "session");
        try {
            if (userId == null) f.delete();
            else Files.write(f.toPath(), userId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The type argument of a listener such as new FindListener<Article>() {…}, else fallback. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeArg(Object listener, Class<?> fallback) {
        for (Class<?> k = listener.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            Type g = k.getGenericSuperclass();
            if (g instanceof ParameterizedType) {
                Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (a instanceof ParameterizedType) a = ((ParameterizedType) a).getRawType();
                if (a instanceof Class) return (Class<T>) a;
            }
        }
        return (Class<T>) fallback;
    }

    static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c.getName(), e);
        }
    }

    static String tableOf(Class<?> c) {
        return ((BmobObject) newInstance(c)).getTableName();
    }

    /** Declared fields of the row class and its superclasses below BmobObject, without static or transient ones. */
    static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (Class<?> k = c; k != null && k != BmobObject.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    /** The columns set on the object: non-null fields and setValue entries. */
    static JsonObject toRow(BmobObject o) {
        JsonObject row = new JsonObject();
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                if (v != null) row.add(f.getName(), encode(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, Object> e : o.values().entrySet()) row.add(e.getKey(), encode(e.getValue()));
        return row;
    }

    static JsonElement encode(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        if (v instanceof BmobObject) {
            BmobObject b = (BmobObject) v;
            if (b.getObjectId() == null) return JsonNull.INSTANCE;
            o.addProperty("__type", "Pointer");
            o.addProperty("className", b.getTableName());
            o.addProperty("objectId", b.getObjectId());
            return o;
        }
        if (v instanceof BmobFile) {
            o.addProperty("__type", "File");
            o.addProperty("filename", ((BmobFile) v).getFilename());
            o.addProperty("url", ((BmobFile) v).getUrl());
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** A row read into a fresh instance; pointers whose path is in include are filled from their rows. */
    static <T> T fromRow(JsonObject row, Class<T> c, Set<String> include, String path) {
        T o = newInstance(c);
        ((BmobObject) o).setMeta(str(row, "objectId"), str(row, "createdAt"), str(row, "updatedAt"));
        try {
            for (Field f : fields(c)) {
                JsonElement e = row.get(f.getName());
                if (e != null && !e.isJsonNull()) f.set(o, decode(e, f, include, path + f.getName()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Object decode(JsonElement e, Field f, Set<String> include, String path) {
        Class<?> t = f.getType();
        if (BmobObject.class.isAssignableFrom(t) && e.isJsonObject()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject ref = null;
            if (include.contains(path)) {
                ref = find(p.has("className") ? str(p, "className") : tableOf(t), str(p, "objectId"));
            }
            if (ref == null) {
                ref = new JsonObject();
                ref.add("objectId", p.get("objectId"));
            }
            return fromRow(ref, t, include, path + ".");
        }
        if (t == BmobFile.class && e.isJsonObject()) {
            return new BmobFile(str(e.getAsJsonObject(), "filename"), null, str(e.getAsJsonObject(), "url"));
        }
        return GSON.fromJson(e, f.getGenericType());
    }

    /** Equal-to test of one column; a row is compared by objectId, a null value matches an unset column. */
    static boolean matches(JsonObject row, String key, Object value) {
        JsonElement have = row.get(key);
        boolean unset = have == null || have.isJsonNull();
        if (value == null || unset) return value == null && unset;
        if (value instanceof BmobObject) {
            String id = ((BmobObject) value).getObjectId();
            return id != null && have.isJsonObject() && id.equals(str(have.getAsJsonObject(), "objectId"));
        }
        return encode(value).equals(have);
    }

    static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull(), nb = b == null || b.isJsonNull();
        if (na || nb) return na == nb ? 0 : na ? -1 : 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString())
                .compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }
}
