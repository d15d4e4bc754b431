// Replacement for Room's Migration (androidx.room runtime, not served under this name).
package a1;

public abstract class a_2 {
}
