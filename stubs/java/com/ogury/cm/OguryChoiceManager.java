// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// the consent answers and the TCF v1 purposes.
package com.ogury.cm;

public final class OguryChoiceManager {
    private OguryChoiceManager() {}

    public enum Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER }

    public static final class TcfV1 {
        private TcfV1() {}

        public enum Purpose { INFORMATION_STORAGE_AND_ACCESS, PERSONALISATION, AD_SELECTION, CONTENT_SELECTION, MEASUREMENT }
    }
}
