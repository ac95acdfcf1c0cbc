// Stand-in for ggz.moe.SignatureUtil (bare package, no library serves it): checked wrappers over Parcel and java.security.Signature; called members only.
package ggz.moe;

import android.os.Parcel;

import java.security.Signature;
import java.security.SignatureException;

public class SignatureUtil {

    public static void enforceInterface(Parcel data, String descriptor) {
        data.enforceInterface(descriptor);
    }

    public static void update(Signature signature, byte[] content) throws SignatureException {
        signature.update(content);
    }

    public static void verify(Signature signature, byte[] signed) throws SignatureException {
        if (!signature.verify(signed)) {
            throw new SignatureException("signature does not match");
        }
    }
}
