package threads.lite.blockstore;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlocksStoreDatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private BlocksStoreDatabase_Impl open(String name) {
        BlocksStoreDatabase_Impl db = new BlocksStoreDatabase_Impl();
        db.l(new z0.b_2(ctx, name, new e1.e()));
        db.i().D();
        return db;
    }

    private static String str(d1.b_2 db, String sql) {
        try (Cursor c = db.H(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String error(Runnable r) {
        try {
            r.run();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        throw new AssertionError("no error");
    }

    private static final String HASH = "SELECT identity_hash FROM room_master_table WHERE id = 42";

    @Test
    public void createsThenReopensAndChecks() {
        BlocksStoreDatabase_Impl db = open("a.db");
        assertSame(db.a, db.i().D());
        assertEquals("cidBLOB11,dataBLOB10",
                str(db.a, "SELECT group_concat(name || type || \"notnull\" || pk) FROM pragma_table_info('Block')"));
        assertEquals("b7af23ec9ac37c26aebf39a802abe833", str(db.a, HASH));
        // Without room_master_table the reopen checks the schema found, then stamps the hash again.
        db.a.d("DROP TABLE room_master_table");
        assertEquals("b7af23ec9ac37c26aebf39a802abe833", str(open("a.db").a, HASH));
        assertNotNull(open("a.db").a);
    }

    @Test
    public void refusesOtherSchemaOrHash() {
        ctx.openOrCreateDatabase("b.db", 0, null).execSQL("CREATE TABLE Block (cid BLOB, data BLOB)");
        String m = error(() -> open("b.db"));
        assertTrue(m, m.startsWith("Pre-packaged database has an invalid schema: Block(threads.lite.cid.Block)."));
        assertTrue(m, m.contains("Expected:") && m.contains("notNull=true") && m.contains("Found:")
                && m.contains("notNull=false"));

        d1.b_2 db = open("c.db").a;
        db.d("UPDATE room_master_table SET identity_hash = '8f06442c42ed8dbb4d0ee234d01b4f67'");
        assertNotNull(open("c.db").a);
        db.d("UPDATE room_master_table SET identity_hash = 'x'");
        assertTrue(error(() -> open("c.db")).startsWith("Room cannot verify the data integrity."));
    }

    @Test
    public void clearsBlocksOffTheMainThreadOnly() throws Exception {
        BlocksStoreDatabase_Impl db = open("d.db");
        db.a.d("INSERT INTO Block VALUES (x'01', x'02'), (x'03', x'04')");
        Executors.newSingleThreadExecutor().submit(db::d).get();
        assertEquals("0", str(db.a, "SELECT count(*) FROM Block"));
        assertTrue(error(db::d).startsWith("Cannot access database on the main thread"));
    }

    @Test
    public void givesOneDao() {
        BlocksStoreDatabase_Impl db = new BlocksStoreDatabase_Impl();
        assertNotNull(db.getDao());
        assertSame(db.getDao(), db.getDao());
    }
}
