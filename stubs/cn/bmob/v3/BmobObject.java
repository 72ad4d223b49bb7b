// Stand-in for the Bmob SDK (not runnable here): a row of a table in the local store (LocalStore).
// Columns are the non-static, non-transient fields of the subclasses plus setValue entries.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    private String tableName;
    private transient Map<String, Object> values;
    private transient Map<String, Integer> increments;

    public BmobObject() {
    }

    /** A row of the named table; its columns are given with setValue. */
    public BmobObject(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName != null ? tableName : getClass().getSimpleName();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    void setMeta(String objectId, String createdAt, String updatedAt) {
        this.objectId = objectId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    Map<String, Object> values() {
        if (values == null) values = new LinkedHashMap<>();
        return values;
    }

    /** Sets a column by name; it is written by the next save or update. */
    public void setValue(String key, Object value) {
        values().put(key, value);
    }

    /** Adds 1 to the stored number in this column at the next update, whatever this copy holds. */
    public void increment(String key) {
        if (increments == null) increments = new LinkedHashMap<>();
        increments.merge(key, 1, Integer::sum);
    }

    /** Inserts a new row; the object gets its new objectId and createdAt. */
    public void save(SaveListener<String> listener) {
        JsonObject row = LocalStore.insert(getTableName(), LocalStore.toRow(this));
        setMeta(LocalStore.str(row, "objectId"), LocalStore.str(row, "createdAt"), LocalStore.str(row, "updatedAt"));
        String id = objectId;
        LocalStore.post(() -> listener.done(id, null));
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    /** Writes only the columns set on this object, and the increments, to the row objectId. */
    public void update(String objectId, UpdateListener listener) {
        JsonObject changes = LocalStore.toRow(this);
        JsonObject row = increments == null ? null : LocalStore.find(getTableName(), objectId);
        if (row != null) {
            for (Map.Entry<String, Integer> add : increments.entrySet()) {
                JsonElement stored = row.get(add.getKey());
                int from = stored == null || stored.isJsonNull() ? 0 : stored.getAsInt();
                changes.addProperty(add.getKey(), from + add.getValue());
            }
        }
        increments = null;
        BmobException e = LocalStore.update(getTableName(), objectId, changes);
        LocalStore.post(() -> listener.done(e));
    }
}
