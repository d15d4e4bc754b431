// Replacement for Room's InvalidationTracker (androidx.room runtime, not served): no observer is added here.
package z0;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Map;
import java.util.Set;

public class g_2 {
    private volatile SupportSQLiteDatabase a;

    public g_2(m_2 database, Map<String, String> shadowTables, Map<String, Set<String>> viewTables,
               String... tableNames) {
    }

    /**
     * Keeps the opened database.
     */
    void a(SupportSQLiteDatabase db) {
        a = db;
    }
}
