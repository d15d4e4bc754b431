// Replacement for Room's TableInfo (androidx.room runtime, not served as a jar): a table's schema, declared or read from SQLite.
package androidx.room.util;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Record equality compares indices even when one side is null, unlike Room's TableInfo, which then
 * skips the index check.
 */
public record TableInfo(String name, Map<String, Column> columns, Set<?> foreignKeys, Set<?> indices) {

    /**
     * Reads the table's schema; foreign keys and indices as value rows of their pragma columns.
     */
    public static TableInfo read(SupportSQLiteDatabase db, String table) {
        Map<String, Column> columns = new HashMap<>();
        try (Cursor c = db.query("SELECT name, type, \"notnull\", pk, dflt_value FROM pragma_table_info(?)", table)) {
            while (c.moveToNext()) {
                columns.put(c.getString(0), new Column(c.getString(0), c.getString(1), c.getInt(2) != 0,
                        c.getInt(3), c.getString(4), 2));
            }
        }
        return new TableInfo(table, columns,
                rows(db, "SELECT \"table\", \"from\", \"to\", on_update, on_delete FROM pragma_foreign_key_list(?)", table),
                rows(db, "SELECT l.name, l.\"unique\", i.seqno, i.name FROM pragma_index_list(?) l,"
                        + " pragma_index_info(l.name) i WHERE l.origin = 'c'", table));
    }

    private static Set<List<String>> rows(SupportSQLiteDatabase db, String sql, String table) {
        Set<List<String>> rows = new HashSet<>();
        try (Cursor c = db.query(sql, table)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * A column; createdFrom is 1 for a declared column, 2 for one read from the database.
     */
    public record Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue,
                         int createdFrom) {

        /**
         * SQLite's type affinity of the declared type.
         */
        int affinity() {
            String t = type == null ? "BLOB" : type.toUpperCase(Locale.US);
            if (t.contains("INT")) {
                return 1;
            } else if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) {
                return 2;
            } else if (t.contains("BLOB")) {
                return 3;
            } else if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) {
                return 4;
            }
            return 5;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column c) || !name.equals(c.name) || notNull != c.notNull
                    || primaryKeyPosition != c.primaryKeyPosition || affinity() != c.affinity()) {
                return false;
            }
            // A default is checked only when the declared side has one, or both sides come from one place.
            if (createdFrom == 1 && c.createdFrom == 2) {
                return defaultValue == null || same(defaultValue, c.defaultValue);
            } else if (createdFrom == 2 && c.createdFrom == 1) {
                return c.defaultValue == null || same(c.defaultValue, defaultValue);
            } else if (createdFrom != 0 && createdFrom == c.createdFrom) {
                return defaultValue == null ? c.defaultValue == null : same(defaultValue, c.defaultValue);
            }
            return true;
        }

        private static boolean same(String current, String other) {
            // Only the first and last characters are checked, unlike Room, which also needs them
            // to be one matching pair. So "(1) + (2)" is stripped here to "1) + (2" but not there.
            return current.equals(other) || current.startsWith("(") && current.endsWith(")")
                    && current.substring(1, current.length() - 1).trim().equals(other);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, affinity(), notNull, primaryKeyPosition);
        }
    }
}
