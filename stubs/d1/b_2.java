// Replacement for androidx.sqlite's SupportSQLiteDatabase (not served under this name).
package d1;

import android.database.Cursor;

/**
 * sql takes its values as parameters, bound from args.
 */
public interface b_2 {
    void d(String sql, Object... args);

    Cursor H(String sql, String... args);

    boolean n();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
