// Small stand-in for LitePal's org.litepal.LitePal (LitePal is not served by any registry here).
// Written from this app's callers: initialize(Context) keeps the context; the database is opened
// on first use as assets/litepal.xml says (dbname, version, the mapped classes, one table each).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.TableModel;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        helper = null;
    }

    /** The app's database (used by DataSupport), created with a table per mapped class. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String dbName = null;
            int version = 1;
            final List<Class<?>> mappings = new ArrayList<Class<?>>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if ("dbname".equals(parser.getName())) {
                            dbName = parser.getAttributeValue(null, "value");
                        } else if ("version".equals(parser.getName())) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        } else if ("mapping".equals(parser.getName())) {
                            mappings.add(Class.forName(parser.getAttributeValue(null, "class")));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot read assets/litepal.xml", e);
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            helper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> model : mappings) {
                        db.execSQL(TableModel.createTableSql(model));
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only tables that do not exist yet are created in this stub, so existing
                    // tables keep their old columns, unlike LitePal, which adds and drops columns
                    // to match the mapped classes on upgrade.
                    onCreate(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
