// Replacement for Room's Migration (androidx.room runtime, not served as a jar).
package androidx.room.migration;

/**
 * Empty, unlike Room's, which holds start and end versions and an abstract migrate.
 */
public abstract class Migration {
}
