// Small stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served by any registry
// here). Written from this app's callers: only the members they use, on real SQLite through
// android.database.sqlite.SQLiteDatabase (see TableModel for the table of a model class). A model
// is saved once its row id is set: the field named id when the model has one, else a field here.
// Values go to SQLite as parameters; the conditions the callers pass (e.g. "number = ?", args)
// are used as given.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

public class DataSupport {

    /** The row id of a model without its own id field. */
    private long baseObjId;

    /** Runs a query (sql[0]) with the rest as its arguments. */
    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    /** Starts a query that reads these columns ("*" for all). */
    public static ClusterQuery select(String... columns) {
        return new ClusterQuery(columns);
    }

    /** Deletes the rows that match conditions[0] with the rest as its arguments (all rows when none). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] whereArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePal.getDatabase().delete(TableModel.tableName(modelClass), where, whereArgs);
    }

    /** Saves every model in one transaction. */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                if (!model.save()) {
                    throw new RuntimeException("cannot save " + model);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts this model (its row id is then set) or, once saved, updates its row. */
    public boolean save() {
        // Only this model's own columns are written in this stub, unlike LitePal, which also saves
        // the model's associations.
        SQLiteDatabase db = LitePal.getDatabase();
        String table = TableModel.tableName(getClass());
        try {
            ContentValues values = TableModel.toValues(this);
            long id = getSavedId();
            if (id > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            setSavedId(rowId);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes this model's row; the model counts as not saved afterwards. */
    public int delete() {
        long id = getSavedId();
        if (id <= 0) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(TableModel.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(id)});
        setSavedId(0);
        return rows;
    }

    long getSavedId() {
        Field idField = TableModel.idField(getClass());
        try {
            return idField == null ? baseObjId : ((Number) idField.get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    void setSavedId(long id) {
        Field idField = TableModel.idField(getClass());
        try {
            if (idField == null) {
                baseObjId = id;
            } else if (idField.getType() == int.class) {
                idField.setInt(this, (int) id);
            } else {
                idField.setLong(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
