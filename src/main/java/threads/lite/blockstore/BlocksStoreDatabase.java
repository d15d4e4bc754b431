package threads.lite.blockstore;

import dao.BlocksDao;

import z0.m_2;

/**
 * The only accessor here is the DAO for stored blocks.
 */
public abstract class BlocksStoreDatabase extends m_2 {
    public abstract BlocksDao getDao();
}
