// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// holds the TCF version in use and the current consent.
package com.ogury.cm;

public final class aacca {
    private static volatile int version;
    private static volatile ababa consent;

    private aacca() {}

    public static void a(int tcfVersion) {
        version = tcfVersion;
    }

    public static void a(ababa current) {
        consent = current;
    }

    public static int b() {
        return version;
    }

    public static ababa c() {
        return consent;
    }
}
