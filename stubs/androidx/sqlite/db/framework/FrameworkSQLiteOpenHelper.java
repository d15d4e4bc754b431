// Replacement for androidx.sqlite's FrameworkSQLiteOpenHelper (not served as a jar): an android SQLiteOpenHelper.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final SQLiteOpenHelper mDelegate;
    private FrameworkSQLiteDatabase mWrappedDb;

    public FrameworkSQLiteOpenHelper(Configuration configuration) {
        // Unlike the androidx class, onConfigure, onDowngrade and corruption never reach the
        // callback, so Android's own defaults apply; there is also no readable database or close.
        mDelegate = new SQLiteOpenHelper(configuration.context, configuration.name, null,
                configuration.callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                configuration.callback.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                configuration.callback.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                configuration.callback.onOpen(wrap(db));
            }
        };
    }

    /**
     * One wrapper per opened database.
     */
    private synchronized FrameworkSQLiteDatabase wrap(SQLiteDatabase db) {
        if (mWrappedDb == null || mWrappedDb.mDelegate != db) {
            mWrappedDb = new FrameworkSQLiteDatabase(db);
        }
        return mWrappedDb;
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return wrap(mDelegate.getWritableDatabase());
    }
}
