// Replacement for androidx.sqlite's SupportSQLiteOpenHelper (not served as a jar).
package androidx.sqlite.db;

import android.content.Context;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public interface SupportSQLiteOpenHelper {
    SupportSQLiteDatabase getWritableDatabase();

    /**
     * Creates, upgrades and opens the database of a given version.
     */
    abstract class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }

        public abstract void onCreate(FrameworkSQLiteDatabase db);

        /**
         * onOpen is abstract here, so every callback must implement it; in androidx.sqlite it has
         * an empty default body.
         */
        public abstract void onOpen(FrameworkSQLiteDatabase db);

        public abstract void onUpgrade(FrameworkSQLiteDatabase db, int oldVersion, int newVersion);
    }

    final class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder builder(Context context) {
            Builder builder = new Builder();
            builder.context = context;
            return builder;
        }

        public static final class Builder {
            public Context context;
            public String name;
            public Callback callback;

            public Configuration build() {
                return new Configuration(context, name, callback);
            }
        }
    }

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }
}
