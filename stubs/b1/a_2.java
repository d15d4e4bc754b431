// Replacement for Room's AutoMigrationSpec (androidx.room runtime, not served under this name).
package b1;

public interface a_2 {
}
