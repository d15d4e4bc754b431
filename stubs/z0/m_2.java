// Replacement for Room's RoomDatabase (androidx.room runtime, not served under this name).
package z0;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class m_2 {
    public volatile d1.b_2 a;
    public List<a_2> g;
    private final g_2 b = e();
    private d1.c c;

    /**
     * Makes the open helper from the configuration; the database opens on the first i().D().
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

    public d1.c i() {
        return c;
    }

    public void c() {
        i().D().beginTransaction();
    }

    public void r() {
        i().D().setTransactionSuccessful();
    }

    public void g() {
        i().D().endTransaction();
    }

    public void n(d1.b_2 db) {
        b.a(db);
    }

    public abstract g_2 e();

    /**
     * Removes all rows of all tables.
     */
    public abstract void d();

    public abstract d1.c f(b_2 configuration);

    public abstract List<a1.a_2> h(LinkedHashMap<Class<? extends b1.a_2>, b1.a_2> autoMigrationSpecs);

    public abstract Set<Class<? extends b1.a_2>> j();

    public abstract Map<Class<?>, List<Class<?>>> k();

    /**
     * Told of each opening of the database.
     */
    public abstract static class a_2 {
        public void a(d1.b_2 db) {
        }
    }
}
