// Replacement for Room's RoomOpenHelper (androidx.room runtime, not served as a jar): creates, checks and stamps the schema.
package androidx.room;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final Delegate mDelegate;
    private final String mIdentityHash;
    private final String mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash,
                          String legacyHash) {
        // The configuration is ignored, unlike Room, which keeps it to look up migrations.
        super(delegate.version);
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    @Override
    public void onCreate(FrameworkSQLiteDatabase db) {
        boolean empty = count(db, "SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'") == 0;
        mDelegate.createAllTables(db);
        if (!empty) {
            validate(db);
        }
        stamp(db);
        mDelegate.onCreate(db);
    }

    @Override
    public void onOpen(FrameworkSQLiteDatabase db) {
        if (count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'") > 0) {
            try (Cursor c = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
                String hash = c.moveToFirst() ? c.getString(0) : null;
                if (!mIdentityHash.equals(hash) && !mLegacyHash.equals(hash)) {
                    throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed"
                            + " schema but forgot to update the version number. You can simply fix this by"
                            + " increasing the version number.");
                }
            }
        } else {
            validate(db);
            mDelegate.onPostMigrate();
            stamp(db);
        }
        mDelegate.onOpen(db);
    }

    @Override
    public void onUpgrade(FrameworkSQLiteDatabase db, int oldVersion, int newVersion) {
        // Always throws, unlike Room, which first tries the configured migrations and, where
        // allowed, destructive recreation.
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                + " was required but not found.");
    }

    private static int count(FrameworkSQLiteDatabase db, String sql) {
        try (Cursor c = db.query(sql)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private void validate(FrameworkSQLiteDatabase db) {
        ValidationResult result = mDelegate.onValidateSchema(db);
        if (!result.isValid()) {
            throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.expectedFoundMsg());
        }
    }

    private void stamp(FrameworkSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", mIdentityHash);
    }

    /**
     * Creates, drops, migrates and checks the tables of one schema version.
     */
    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        public abstract void createAllTables(FrameworkSQLiteDatabase db);

        public abstract void dropAllTables(FrameworkSQLiteDatabase db);

        public abstract void onCreate(FrameworkSQLiteDatabase db);

        public abstract void onOpen(FrameworkSQLiteDatabase db);

        public abstract void onPostMigrate();

        public abstract void onPreMigrate(FrameworkSQLiteDatabase db);

        public abstract ValidationResult onValidateSchema(FrameworkSQLiteDatabase db);
    }

    /**
     * The message and the outcome of a schema check.
     */
    public record ValidationResult(String expectedFoundMsg, boolean isValid) {
    }
}
