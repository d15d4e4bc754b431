/*
 * Room database whose single abstract accessor yields the BlocksDao.
 */
package threads.lite.blockstore;

import androidx.room.RoomDatabase;

import dao.BlocksDao;

public abstract class BlocksStoreDatabase extends RoomDatabase {
    public abstract BlocksDao getDao();
}
