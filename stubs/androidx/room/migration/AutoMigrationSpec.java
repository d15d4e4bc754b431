// Replacement for Room's AutoMigrationSpec (androidx.room runtime, not served as a jar).
package androidx.room.migration;

/**
 * No default onPostMigrate, unlike Room's.
 */
public interface AutoMigrationSpec {
}
