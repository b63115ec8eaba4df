// Part of the small stand-in for LitePal (not served by any registry here): the query that
// DataSupport.select(...) starts, with the where / order / limit steps and find(...) the callers use.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private final String[] columns;
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    ClusterQuery(String[] columns) {
        if (Arrays.asList(columns).contains("*")) {
            this.columns = null;
        } else if (Arrays.asList(columns).contains("id")) {
            this.columns = columns;
        } else {
            // The row id is always read, so the found models count as saved.
            this.columns = Arrays.copyOf(columns, columns.length + 1);
            this.columns[columns.length] = "id";
        }
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public ClusterQuery where(String... conditions) {
        where = conditions[0];
        whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        return this;
    }

    /** An order by clause, e.g. "id desc". */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = LitePal.getDatabase().query(TableModel.tableName(modelClass), columns, where,
                whereArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(TableModel.fromCursor(modelClass, cursor));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
