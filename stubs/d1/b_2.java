// Replacement for androidx.sqlite's SupportSQLiteDatabase (not served under this name).
package d1;

import android.database.Cursor;

public interface b_2 {

    /** Runs sql with the given values bound to its parameters. */
    void d(String sql, Object... args);

    /** Queries sql with the given values bound to its parameters. */
    Cursor H(String sql, String... args);

    /** True while in a transaction. */
    boolean n();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
