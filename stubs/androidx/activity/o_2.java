// Replacement for a shared helper class of the app's shrunk build (not served): each area adds the methods it calls.
package androidx.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import asn1.Asn1Object;
import asn1.Asn1Set;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

import pkcs.PrivateKeyInfo;
import sphincs.SphincsPrivateParams;
import sphincs.SphincsPublicParams;
import x509.SubjectPublicKeyInfo;

public final class o_2 {

    /**
     * The colour that attr resolves to in the view's theme; throws when the theme lacks it.
     */
    public static int X(View v, int attr) {
        TypedValue value = new TypedValue();
        if (!v.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(v.getResources().getResourceName(attr) + " is not set in the theme");
        }
        return value.resourceId != 0 ? v.getContext().getColor(value.resourceId) : value.data;
    }

    /**
     * fg with its alpha scaled by alpha, composited over bg.
     */
    public static int l0(int bg, int fg, float alpha) {
        int fa = Math.round(Color.alpha(fg) * alpha);
        int ba = Color.alpha(bg);
        int a = 0xFF - (0xFF - ba) * (0xFF - fa) / 0xFF;
        return Color.argb(a, mix(Color.red(fg), fa, Color.red(bg), ba, a),
                mix(Color.green(fg), fa, Color.green(bg), ba, a), mix(Color.blue(fg), fa, Color.blue(bg), ba, a));
    }

    private static int mix(int fc, int fa, int bc, int ba, int a) {
        return a == 0 ? 0 : (0xFF * fc * fa + bc * ba * (0xFF - fa)) / (a * 0xFF);
    }

    /**
     * PKCS#8 PrivateKeyInfo of a SPHINCS-256 private key.
     */
    public static Asn1Object H(SphincsPrivateParams k, Asn1Set attrs) throws IOException {
        return PrivateKeyInfo.getInstance(PrivateKeyInfoFactory.createPrivateKeyInfo(k, attrs));
    }

    /**
     * X.509 SubjectPublicKeyInfo of a SPHINCS-256 public key.
     */
    public static Asn1Object I(SphincsPublicParams k) throws IOException {
        return SubjectPublicKeyInfo.getInstance(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(k));
    }

    /**
     * Drops the triggers Room keeps FTS content in sync with.
     */
    public static void K(d1.b_2 db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.H("SELECT name FROM sqlite_master WHERE type = 'trigger'")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        for (String name : names) {
            if (name.startsWith("room_fts_content_sync_")) {
                db.d("DROP TRIGGER IF EXISTS " + name);
            }
        }
    }
}
