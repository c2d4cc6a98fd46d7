/*
 * Reads the signing certificates of an installed package from the PackageManager and turns each
 * one into two digests, SHA-1 then SHA-256, which fingerprint formats as colon-separated hex. A
 * missing package or digest algorithm is logged, and the method returns whatever it had collected
 * up to that point.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Signing certificate fingerprints of an installed package, for the caller check of the currency
 * provider.
 */
public class ResultCode {
    private static final String TAG = "ResultCode";

    private ResultCode() {
    }

    /**
     * The SHA-1 and SHA-256 fingerprint of every signing certificate of packageName, each as
     * colon-separated uppercase hex ("3E:6B:..."). Empty when the package is unknown.
     */
    public static String[] getSignatureFingerprints(Context context, String packageName) {
        List<String> fingerprints = new ArrayList<>();
        try {
            // GET_SIGNING_CERTIFICATES fills signingInfo; an unknown package throws
            // NameNotFoundException, which lands in the catch and leaves the list empty.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo != null) {
                // Only the certificates the APK is signed with now; older ones of a rotated key do
                // not count.
                Signature[] signatures = signingInfo.getApkContentsSigners();
                if (signatures != null) {
                    for (Signature signature : signatures) {
                        byte[] certificate = signature.toByteArray();
                        fingerprints.add(fingerprint("SHA-1", certificate));
                        // Two entries per certificate, in order: one signer gives [sha1, sha256],
                        // and two give [sha1 of first, sha256 of first, sha1 of second, sha256 of
                        // second].
                        fingerprints.add(fingerprint("SHA-256", certificate));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Logger2.error(TAG, "getSignatureFingerprints " + packageName + " " + e.getMessage());
        }
        return fingerprints.toArray(new String[0]);
    }

    private static String fingerprint(String algorithm, byte[] certificate) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            // b & 0xFF lifts the signed byte to 0..255, so -1 prints as FF rather than as a
            // negative number; the 20 bytes of SHA-1 give 59 characters and the 32 of SHA-256 give
            // 95.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
