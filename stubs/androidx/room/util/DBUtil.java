// Replacement for Room's DBUtil (androidx.room runtime, not served as a jar): only the FTS trigger clean-up.
package androidx.room.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class DBUtil {

    /**
     * Drops the triggers Room keeps FTS content in sync with.
     */
    public static void dropFtsSyncTriggers(d1.b_2 db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.H("SELECT name FROM sqlite_master WHERE type = 'trigger'")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        for (String name : names) {
            if (name.startsWith("room_fts_content_sync_")) {
                db.d("DROP TRIGGER IF EXISTS " + name);
            }
        }
    }
}
