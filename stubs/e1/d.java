// Replacement for androidx.sqlite's framework open helper (not served): an android.database.sqlite.SQLiteOpenHelper.
package e1;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class d implements d1.c {
    private final SQLiteOpenHelper a;
    private c b;

    public d(b_2 configuration) {
        a = new SQLiteOpenHelper(configuration.a, configuration.b, null, configuration.c.a) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                configuration.c.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                configuration.c.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                configuration.c.onOpen(wrap(db));
            }
        };
    }

    /**
     * One wrapper per opened database.
     */
    private synchronized c wrap(SQLiteDatabase db) {
        if (b == null || b.a != db) {
            b = new c(db);
        }
        return b;
    }

    @Override
    public d1.b_2 D() {
        return wrap(a.getWritableDatabase());
    }
}
