package dao;

import z0.m_2;

public final class BlocksDao_Impl implements BlocksDao {
    private final m_2 a;

    public BlocksDao_Impl(m_2 db) {
        a = db;
    }
}
