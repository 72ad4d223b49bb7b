// Stand-in for the Bmob SDK (not runnable here): queries run over the rows of the local store.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    private final String tableName;
    private final Map<String, Object> where = new LinkedHashMap<>();
    private final Set<String> include = new HashSet<>();
    private int limit = 10;
    private int skip;
    private String order;

    public BmobQuery() {
        this(null);
    }

    /** A query on the named table, for findObjectsByTable. */
    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    /** Pointer columns to fill, comma separated, e.g. "article,article.author". */
    public BmobQuery<T> include(String keys) {
        for (String k : keys.split(",")) if (!k.trim().isEmpty()) include.add(k.trim());
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Column names, comma separated; a leading minus means descending. Ties: the later save is newer. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    /**
     * Rows are filtered, sorted and paged in memory over the local store at the moment of the
     * call, with the listener's callback posted to run later; the real SDK sends the query to
     * Bmob's cloud and answers when the server replies.
     */
    private List<JsonObject> rows(String table, boolean page) {
        JsonArray all = LocalStore.table(table);
        List<Integer> found = new ArrayList<>();
        next:
        for (int i = 0; i < all.size(); i++) {
            for (Map.Entry<String, Object> w : where.entrySet()) {
                if (!LocalStore.matches(all.get(i).getAsJsonObject(), w.getKey(), w.getValue())) continue next;
            }
            found.add(i);
        }
        if (order != null && !order.trim().isEmpty()) {
            Comparator<Integer> by = (a, b) -> 0;
            boolean newestFirst = order.trim().startsWith("-");
            for (String key : order.split(",")) {
                boolean desc = key.trim().startsWith("-");
                String k = key.trim().substring(desc ? 1 : 0);
                Comparator<Integer> c = (a, b) -> LocalStore.compare(
                        all.get(a).getAsJsonObject().get(k), all.get(b).getAsJsonObject().get(k));
                by = by.thenComparing(desc ? c.reversed() : c);
            }
            Comparator<Integer> saved = Integer::compare;
            found.sort(by.thenComparing(newestFirst ? saved.reversed() : saved));
        }
        List<JsonObject> out = new ArrayList<>();
        int from = page ? Math.max(skip, 0) : 0;
        int to = page ? Math.min(found.size(), from + Math.max(limit, 0)) : found.size();
        for (int i = from; i < to; i++) out.add(all.get(found.get(i)).getAsJsonObject());
        return out;
    }

    /** The row class comes from the listener's type argument. */
    public void findObjects(FindListener<T> listener) {
        List<T> list = new ArrayList<>();
        BmobException error = null;
        try {
            Class<T> c = LocalStore.typeArg(listener, null);
            if (c == null) throw new IllegalStateException("row class unknown");
            for (JsonObject row : rows(tableName != null ? tableName : LocalStore.tableOf(c), true)) {
                list.add(LocalStore.fromRow(row, c, include, ""));
            }
        } catch (RuntimeException e) {
            list = null;
            error = new BmobException(9015, e.toString());
        }
        List<T> result = list;
        BmobException e = error;
        LocalStore.post(() -> listener.done(result, e));
    }

    public void getObject(String objectId, QueryListener<T> listener) {
        T result = null;
        BmobException error = null;
        try {
            Class<T> c = LocalStore.typeArg(listener, null);
            if (c == null) throw new IllegalStateException("row class unknown");
            JsonObject row = LocalStore.find(tableName != null ? tableName : LocalStore.tableOf(c), objectId);
            if (row == null) error = new BmobException(101, "object not found for " + objectId + ".");
            else result = LocalStore.fromRow(row, c, include, "");
        } catch (RuntimeException e) {
            error = new BmobException(9015, e.toString());
        }
        T r = result;
        BmobException e = error;
        LocalStore.post(() -> listener.done(r, e));
    }

    public void count(Class<T> c, CountListener listener) {
        int n = rows(tableName != null ? tableName : LocalStore.tableOf(c), false).size();
        LocalStore.post(() -> listener.done(n, null));
    }

    /** The rows of the table given to the constructor, as JSON (pointers and files as JSON objects). */
    public void findObjectsByTable(QueryListener<JSONArray> listener) {
        JSONArray result = null;
        BmobException error = null;
        try {
            if (tableName == null) throw new IllegalStateException("no table name");
            result = new JSONArray(rows(tableName, true).toString());
        } catch (JSONException | RuntimeException e) {
            error = new BmobException(9015, e.toString());
        }
        JSONArray r = result;
        BmobException e = error;
        LocalStore.post(() -> listener.done(r, e));
    }
}
