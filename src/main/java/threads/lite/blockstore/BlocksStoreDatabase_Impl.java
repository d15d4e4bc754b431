/*
 * Room implementation of the blocks store at schema version 2, with one Block table keyed by a cid
 * blob and holding a data blob. The open helper creates the tables, checks on open that the live
 * Block table matches the expected columns, and starts invalidation tracking before running the
 * registered onOpen callbacks. clearAllTables deletes every row in a transaction, then checkpoints
 * the write-ahead log and vacuums. getDao creates one DAO lazily and shares it.
 */
package threads.lite.blockstore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import dao.BlocksDao;
import dao.BlocksDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BlocksStoreDatabase_Impl extends BlocksStoreDatabase {
    /**
     * Volatile so that the unlocked read in getDao sees a fully constructed DAO.
     */
    public volatile BlocksDao_Impl _blocksDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap _shadowTablesMap = new HashMap<>(0);
        final HashMap _viewTables = new HashMap<>(0);
        // Only the Block table is watched; there are no shadow or view tables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Block");
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread.
        assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so a failure part-way leaves the table
            // unchanged.
            beginTransaction();
            _db.execSQL("DELETE FROM `Block`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs after endTransaction and closes the result cursor at once, flushing the log
            // into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped whenever inTransaction() reports true.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to the delegate is the schema version.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(final FrameworkSQLiteDatabase _db) {
                // cid is the primary key, so the table holds at most one row per cid.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Block` (`cid` BLOB NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`cid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash string that is also given to RoomOpenHelper after the
                // delegate.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7af23ec9ac37c26aebf39a802abe833')");
            }

            @Override
            public void dropAllTables(final FrameworkSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Block`");
                if (BlocksStoreDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BlocksStoreDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        BlocksStoreDatabase_Impl.this.mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onCreate(final FrameworkSQLiteDatabase _db) {
                if (BlocksStoreDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BlocksStoreDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        BlocksStoreDatabase_Impl.this.mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onOpen(final FrameworkSQLiteDatabase _db) {
                // The database is stored in field mDatabase before internalInitInvalidationTracker(_db)
                // and the callbacks' onOpen(_db) run, so they see it already set.
                BlocksStoreDatabase_Impl.this.mDatabase = _db;
                BlocksStoreDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BlocksStoreDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = BlocksStoreDatabase_Impl.this.mCallbacks.size(); _i < _size;
                         _i++) {
                        // Each registered callback's onOpen runs in list order, after tracking has
                        // started.
                        BlocksStoreDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate() {
            }

            @Override
            public void onPreMigrate(final FrameworkSQLiteDatabase _db) {
                // FTS sync triggers are dropped before any migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final FrameworkSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsBlock = new HashMap<String, TableInfo.Column>(2);
                // Arguments are name, type, not-null, primary-key position, default value and
                // creation source; cid is key column 1, while data has position 0 and is not part
                // of the key.
                _columnsBlock.put("cid", new TableInfo.Column("cid", "BLOB", true, 1, null, 1));
                _columnsBlock.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, 1));
                final HashSet _foreignKeysBlock = new HashSet<>(0);
                final HashSet _indicesBlock = new HashSet<>(0);
                final TableInfo _infoBlock = new TableInfo("Block", _columnsBlock, _foreignKeysBlock, _indicesBlock);
                final TableInfo _existingBlock = TableInfo.read(_db, "Block");
                // The expected schema is compared with what is read from the database. A mismatch
                // returns an invalid result that shows both, and a match returns valid with no
                // message.
                if (!_infoBlock.equals(_existingBlock)) {
                    return new RoomOpenHelper.ValidationResult("Block(threads.lite.cid.Block).\n"
                            + " Expected:\n" + _infoBlock + "\n"
                            + " Found:\n" + _existingBlock, false);
                }
                return new RoomOpenHelper.ValidationResult(null, true);
            }
        }, "b7af23ec9ac37c26aebf39a802abe833", "8f06442c42ed8dbb4d0ee234d01b4f67");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        // The SQLite helper reuses the configured context and database name, and RoomOpenHelper
        // handles its lifecycle callbacks.
        _sqliteConfigBuilder.name = configuration.name;
        _sqliteConfigBuilder.callback = _openCallback;
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List getAutoMigrations(
            final LinkedHashMap _autoMigrationSpecsMap) {
        // There are no auto-migrations, so an empty list is returned.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // BlocksDao needs no type converters.
        _typeConvertersMap.put(BlocksDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public BlocksDao getDao() {
        // The fast path takes no lock once the DAO exists.
        if (_blocksDao != null) {
            return _blocksDao;
        } else {
            synchronized (this) {
                // The check is repeated under the lock, so two racing callers still create only
                // one instance.
                if (_blocksDao == null) {
                    _blocksDao = new BlocksDao_Impl(this);
                }
                return _blocksDao;
            }
        }
    }
}
