/*
 * Stores the RoomDatabase passed to its constructor as its only state.
 */
package dao;

import androidx.room.RoomDatabase;

public final class BlocksDao_Impl implements BlocksDao {
    private final RoomDatabase __db;

    public BlocksDao_Impl(RoomDatabase db) {
        __db = db;
    }
}
