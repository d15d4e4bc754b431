// Replacement for a shared helper class of the app's shrunk build (not served): each area adds the methods it calls.
package androidx.activity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public final class o_2 {

    /**
     * Length of the QUIC variable-length encoding of v.
     */
    public static int m(long v) {
        if (v < 64) {
            return 1;
        } else if (v < 16384) {
            return 2;
        } else if (v < 1073741824) {
            return 4;
        }
        return 8;
    }

    /**
     * Lowercase hex, no separator.
     */
    public static String n(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    /**
     * Drops the triggers Room keeps FTS content in sync with.
     */
    public static void K(d1.b_2 db) {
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
