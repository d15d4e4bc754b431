package dao;

/**
 * Access to stored blocks.
 */
public interface BlocksDao {
}
