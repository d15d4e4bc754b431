// Replacement for androidx.sqlite's framework open helper factory (not served under this name).
package e1;

public final class e implements d1.c.c_2 {

    @Override
    public d1.c a(d1.c.b_2 configuration) {
        return new d(configuration);
    }
}
