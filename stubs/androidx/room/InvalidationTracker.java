// Replacement for Room's InvalidationTracker (androidx.room runtime, not served as a jar): adds no observer.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Map;
import java.util.Set;

public class InvalidationTracker {
    private volatile SupportSQLiteDatabase mDatabase;

    /**
     * All arguments are ignored, unlike Room, where they name the tables to watch.
     */
    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTables,
                               Map<String, Set<String>> viewTables, String... tableNames) {
    }

    /**
     * Keeps the opened database.
     */
    void internalInit(SupportSQLiteDatabase db) {
        mDatabase = db;
    }
}
