// Replacement for androidx.sqlite's SupportSQLiteDatabase (not served as a jar).
package androidx.sqlite.db;

import android.database.Cursor;

/**
 * sql takes its values as parameters, bound from args.
 */
public interface SupportSQLiteDatabase {
    void execSQL(String sql, Object... args);

    Cursor query(String sql, String... args);

    boolean inTransaction();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
