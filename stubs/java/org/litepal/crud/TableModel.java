// Part of the small stand-in for LitePal (not served by any registry here): how a model class maps
// to its table. The table is named after the class (simple name); it has "id INTEGER PRIMARY KEY
// AUTOINCREMENT" and a column per non-static, non-transient field of type String, int, long,
// boolean, float or double (boxed too), named as the field. A field named id holds the row id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class TableModel {

    private TableModel() {
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The table of a mapped class, as LitePal creates it. */
    public static String createTableSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /** The field named id (int or long), or null when the model has none. */
    static Field idField(Class<?> modelClass) {
        for (Field field : mappedFields(modelClass)) {
            if (field.getName().equals("id")
                    && (field.getType() == int.class || field.getType() == long.class)) {
                return field;
            }
        }
        return null;
    }

    /** The mapped fields other than the id field. */
    static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = mappedFields(modelClass);
        fields.remove(idField(modelClass));
        return fields;
    }

    private static List<Field> mappedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Fields of any other type, such as Date, short, char or byte[], get no column in this stub,
     * while LitePal maps those types too.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** The model's column values (without id) for an insert or an update. */
    static ContentValues toValues(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(model.getClass())) {
            Object value = field.get(model);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, ((Number) value).doubleValue());
            }
        }
        return values;
    }

    /** A new model filled from the cursor's current row; fields with no column keep their default. */
    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) throws Exception {
        T model = modelClass.getDeclaredConstructor().newInstance();
        for (Field field : columnFields(modelClass)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else {
                field.set(model, cursor.getDouble(index));
            }
        }
        ((DataSupport) model).setSavedId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        return model;
    }
}
