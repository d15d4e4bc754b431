// Replacement for androidx.sqlite's SupportSQLiteOpenHelper (not served under this name).
package d1;

import android.content.Context;

public interface c {
    d1.b_2 D();

    /**
     * Creates, upgrades and opens the database of a given version.
     */
    abstract class a_2 {
        public final int a;

        public a_2(int version) {
            a = version;
        }

        public abstract void onCreate(e1.c db);

        public abstract void onOpen(e1.c db);

        public abstract void onUpgrade(e1.c db, int oldVersion, int newVersion);
    }

    final class b_2 {
        public final Context a;
        public final String b;
        public final d1.c.a_2 c;

        b_2(Context a, String b, d1.c.a_2 c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        public static a_2 a(Context context) {
            a_2 builder = new a_2();
            builder.a = context;
            return builder;
        }

        public static final class a_2 {
            public Context a;
            public String b;
            public d1.c.a_2 c;

            public b_2 a() {
                return new b_2(a, b, c);
            }
        }
    }

    interface c_2 {
        d1.c a(b_2 configuration);
    }
}
