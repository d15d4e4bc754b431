// Replacement for Room's RoomOpenHelper (androidx.room runtime, not served): creates, checks and stamps the schema.
package z0;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public class n_2 extends SupportSQLiteOpenHelper.Callback {
    private final a_2 d;
    private final String e;
    private final String f;

    public n_2(z0.b_2 configuration, a_2 delegate, String identityHash, String legacyHash) {
        super(delegate.a);
        d = delegate;
        e = identityHash;
        f = legacyHash;
    }

    @Override
    public void onCreate(FrameworkSQLiteDatabase db) {
        boolean empty = count(db, "SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'") == 0;
        d.a(db);
        if (!empty) {
            validate(db);
        }
        stamp(db);
        d.c(db);
    }

    @Override
    public void onOpen(FrameworkSQLiteDatabase db) {
        if (count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'") > 0) {
            try (Cursor c = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
                String hash = c.moveToFirst() ? c.getString(0) : null;
                if (!e.equals(hash) && !f.equals(hash)) {
                    throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed"
                            + " schema but forgot to update the version number. You can simply fix this by"
                            + " increasing the version number.");
                }
            }
        } else {
            validate(db);
            d.e();
            stamp(db);
        }
        d.d(db);
    }

    @Override
    public void onUpgrade(FrameworkSQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                + " was required but not found.");
    }

    private static int count(FrameworkSQLiteDatabase db, String sql) {
        try (Cursor c = db.query(sql)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private void validate(FrameworkSQLiteDatabase db) {
        b_2 result = d.g(db);
        if (!result.b()) {
            throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.a());
        }
    }

    private void stamp(FrameworkSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", e);
    }

    /**
     * Creates, drops, migrates and checks the tables of one schema version.
     */
    public abstract static class a_2 {
        public final int a;

        public a_2(int version) {
            a = version;
        }

        public abstract void a(FrameworkSQLiteDatabase db);

        public abstract void b(FrameworkSQLiteDatabase db);

        public abstract void c(FrameworkSQLiteDatabase db);

        public abstract void d(FrameworkSQLiteDatabase db);

        public abstract void e();

        public abstract void f(FrameworkSQLiteDatabase db);

        public abstract b_2 g(FrameworkSQLiteDatabase db);
    }

    /**
     * The message and the outcome of a schema check.
     */
    public record b_2(String a, boolean b) {
    }
}
