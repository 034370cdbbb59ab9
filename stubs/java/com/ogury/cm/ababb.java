// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// a consent record: the answer and comma-separated lists of vendors and purposes.
package com.ogury.cm;

public class ababb extends ababa {
    private final OguryChoiceManager.Answer answer;
    private final String acceptedVendors;
    private final String refusedVendors;
    private final String acceptedPurposes;

    public ababb() {
        this(OguryChoiceManager.Answer.NO_ANSWER, "", "", "");
    }

    public ababb(OguryChoiceManager.Answer answer, String acceptedVendors, String refusedVendors,
                 String acceptedPurposes) {
        this.answer = answer == null ? OguryChoiceManager.Answer.NO_ANSWER : answer;
        this.acceptedVendors = acceptedVendors == null ? "" : acceptedVendors;
        this.refusedVendors = refusedVendors == null ? "" : refusedVendors;
        this.acceptedPurposes = acceptedPurposes == null ? "" : acceptedPurposes;
    }

    public OguryChoiceManager.Answer a() {
        return answer;
    }

    public String g() {
        return acceptedVendors;
    }

    public String h() {
        return refusedVendors;
    }

    public String i() {
        return acceptedPurposes;
    }
}
