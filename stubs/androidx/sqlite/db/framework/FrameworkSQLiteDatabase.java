// Replacement for androidx.sqlite's FrameworkSQLiteDatabase (not served as a jar): hands on to android.database.sqlite.
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Only forwards these calls to Android; the androidx class also has compiled statements, inserts
 * and updates.
 */
public final class FrameworkSQLiteDatabase implements SupportSQLiteDatabase {
    final SQLiteDatabase mDelegate;

    FrameworkSQLiteDatabase(SQLiteDatabase delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void execSQL(String sql, Object... args) {
        mDelegate.execSQL(sql, args);
    }

    @Override
    public Cursor query(String sql, String... args) {
        return mDelegate.rawQuery(sql, args);
    }

    @Override
    public boolean inTransaction() {
        return mDelegate.inTransaction();
    }

    @Override
    public void beginTransaction() {
        mDelegate.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDelegate.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        mDelegate.endTransaction();
    }
}
