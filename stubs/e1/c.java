// Replacement for androidx.sqlite's framework database (not served): hands on to android.database.sqlite.
package e1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class c implements d1.b_2 {
    final SQLiteDatabase a;

    c(SQLiteDatabase a) {
        this.a = a;
    }

    @Override
    public void d(String sql, Object... args) {
        a.execSQL(sql, args);
    }

    @Override
    public Cursor H(String sql, String... args) {
        return a.rawQuery(sql, args);
    }

    @Override
    public boolean n() {
        return a.inTransaction();
    }

    @Override
    public void beginTransaction() {
        a.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        a.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        a.endTransaction();
    }
}
