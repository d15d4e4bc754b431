/*
 * Opens BlocksStoreDatabase_Impl on real SQLite files under Robolectric and checks four things:
 * how opening creates, validates and stamps the Block schema, how it refuses a wrong schema or
 * hash, how clearing works, and how the DAO is given. openDatabase forces the open, so every
 * schema and hash check runs inside that call. errorMessage turns the expected
 * IllegalStateException into text for prefix checks, and queryString reads results straight from
 * SQLite through mDatabase.
 */
package threads.lite.blockstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlocksStoreDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * init only builds the open helper, and getWritableDatabase runs creation or opening. So a bad
     * schema or hash throws here, and the tests expect mDatabase to be set afterwards.
     */
    private BlocksStoreDatabase_Impl openDatabase(String name) {
        BlocksStoreDatabase_Impl db = new BlocksStoreDatabase_Impl();
        db.init(new DatabaseConfiguration(context, name, new FrameworkSQLiteOpenHelperFactory()));
        db.getOpenHelper().getWritableDatabase();
        return db;
    }

    /**
     * Gives column 0 of the first row, or null when there is no row; the cursor closes either way.
     */
    private static String queryString(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Only IllegalStateException is caught. Other exceptions escape, and an action that throws
     * nothing fails the test.
     */
    private static String errorMessage(Runnable action) {
        try {
            action.run();
        } catch (IllegalStateException exception) {
            return exception.getMessage();
        }
        throw new AssertionError("no error");
    }

    /**
     * Row 42 is the row the open helper stamps the identity hash into.
     */
    private static final String HASH_QUERY = "SELECT identity_hash FROM room_master_table WHERE id = 42";

    /**
     * A new database gets the Block table and hash; a reopen checks them.
     */
    @Test
    public void createsThenReopensAndChecks() {
        BlocksStoreDatabase_Impl db = openDatabase("a.db");
        assertSame(db.mDatabase, db.getOpenHelper().getWritableDatabase());
        String[][] columns = {{"cid", "BLOB", "1", "1"}, {"data", "BLOB", "1", "0"}};
        try (Cursor table = db.mDatabase.query("SELECT name, type, \"notnull\", pk FROM pragma_table_info('Block')")) {
            assertEquals(columns.length, table.getCount());
            for (String[] column : columns) {
                table.moveToNext();
                for (int i = 0; i < column.length; i++) {
                    assertEquals(column[i], table.getString(i));
                }
            }
        }
        assertEquals("b7af23ec9ac37c26aebf39a802abe833", queryString(db.mDatabase, HASH_QUERY));
        // Without room_master_table the reopen checks the schema found, then stamps the hash again.
        db.mDatabase.execSQL("DROP TABLE room_master_table");
        assertEquals("b7af23ec9ac37c26aebf39a802abe833", queryString(openDatabase("a.db").mDatabase, HASH_QUERY));
        assertNotNull(openDatabase("a.db").mDatabase);
    }

    /**
     * Opening refuses another schema or an unknown hash, accepts the legacy one.
     */
    @Test
    public void refusesOtherSchemaOrHash() {
        // The file is made outside Room with nullable columns. So creation finds a non-empty file,
        // and validation compares it with the declared NOT NULL table.
        context.openOrCreateDatabase("b.db", 0, null).execSQL("CREATE TABLE Block (cid BLOB, data BLOB)");
        String message = errorMessage(() -> openDatabase("b.db"));
        assertTrue(message, message.startsWith("Pre-packaged database has an invalid schema: Block(threads.lite.cid.Block)."));
        assertTrue(message, message.contains("Expected:"));
        assertTrue(message, message.contains("notNull=true"));
        assertTrue(message, message.contains("Found:"));
        assertTrue(message, message.contains("notNull=false"));

        SupportSQLiteDatabase db = openDatabase("c.db").mDatabase;
        // A different hash that must still open, because it is accepted as the legacy one.
        db.execSQL("UPDATE room_master_table SET identity_hash = '8f06442c42ed8dbb4d0ee234d01b4f67'");
        assertNotNull(openDatabase("c.db").mDatabase);
        db.execSQL("UPDATE room_master_table SET identity_hash = 'x'");
        assertTrue(errorMessage(() -> openDatabase("c.db")).startsWith("Room cannot verify the data integrity."));
    }

    /**
     * Clearing deletes all blocks, and only off the main thread.
     */
    @Test
    public void clearsBlocksOffTheMainThreadOnly() throws Exception {
        BlocksStoreDatabase_Impl db = openDatabase("d.db");
        db.mDatabase.execSQL("INSERT INTO Block VALUES (x'01', x'02'), (x'03', x'04')");
        // On a worker thread the main-thread check passes; get() waits and rethrows any failure.
        Executors.newSingleThreadExecutor().submit(db::clearAllTables).get();
        assertEquals("0", queryString(db.mDatabase, "SELECT count(*) FROM Block"));
        // The test thread is Robolectric's main looper thread, so the same call is refused.
        assertTrue(errorMessage(db::clearAllTables).startsWith("Cannot access database on the main thread"));
    }

    /**
     * The database gives one reused DAO.
     */
    @Test
    public void givesOneDao() {
        // Never initialised or opened, so getting the DAO needs no open helper.
        BlocksStoreDatabase_Impl db = new BlocksStoreDatabase_Impl();
        assertNotNull(db.getDao());
        assertSame(db.getDao(), db.getDao());
    }
}
