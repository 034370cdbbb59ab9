// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// the base of a consent record.
package com.ogury.cm;

public class ababa {
    public static ababa f() {
        return aacca.c();
    }
}
