// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// gives the first TCF v1 purpose.
package com.ogury.cm;

public final class abbcb {
    private abbcb() {}

    public static final class aaaaa {
        private aaaaa() {}

        public static OguryChoiceManager.TcfV1.Purpose a() {
            return OguryChoiceManager.TcfV1.Purpose.values()[0];
        }
    }
}
