// Replacement for Room's RoomDatabase (androidx.room runtime, not served under this name).
package z0;

import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class m_2 {
    public volatile SupportSQLiteDatabase a;
    public List<a_2> g;
    private final g_2 b = e();
    private SupportSQLiteOpenHelper c;

    /**
     * Makes the open helper from the configuration; the database opens on the first i().getWritableDatabase().
     */
    public void l(b_2 configuration) {
        c = f(configuration);
    }

    public void a() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock"
                    + " the UI for a long period of time.");
        }
    }

    public SupportSQLiteOpenHelper i() {
        return c;
    }

    public void c() {
        i().getWritableDatabase().beginTransaction();
    }

    public void r() {
        i().getWritableDatabase().setTransactionSuccessful();
    }

    public void g() {
        i().getWritableDatabase().endTransaction();
    }

    public void n(SupportSQLiteDatabase db) {
        b.a(db);
    }

    public abstract g_2 e();

    /**
     * Removes all rows of all tables.
     */
    public abstract void d();

    public abstract SupportSQLiteOpenHelper f(b_2 configuration);

    public abstract List<a1.a_2> h(LinkedHashMap<Class<? extends b1.a_2>, b1.a_2> autoMigrationSpecs);

    public abstract Set<Class<? extends b1.a_2>> j();

    public abstract Map<Class<?>, List<Class<?>>> k();

    /**
     * Told of each opening of the database.
     */
    public abstract static class a_2 {
        public void a(SupportSQLiteDatabase db) {
        }
    }
}
