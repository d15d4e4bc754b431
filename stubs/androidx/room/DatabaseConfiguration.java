// Replacement for Room's DatabaseConfiguration (androidx.room runtime, not served as a jar).
package androidx.room;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Only three fields, unlike Room's, which also carries migrations, callbacks and journal mode.
 */
public class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;

    /**
     * The context, the database file name and the factory of its open helper.
     */
    public DatabaseConfiguration(Context context, String name,
                                 SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
    }
}
