// Replacement for Room's DatabaseConfiguration (androidx.room runtime, not served under this name).
package z0;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class b_2 {
    public final Context a;
    public final String b;
    public final SupportSQLiteOpenHelper.Factory c;

    /**
     * The context, the database file name and the factory of its open helper.
     */
    public b_2(Context a, String b, SupportSQLiteOpenHelper.Factory c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
