// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// a TCF consent manager, and the check of one purpose against the current consent.
package com.ogury.cm;

import kotlin.jvm.functions.Function1;

public abstract class aaaba {
    public abstract Integer[] c();

    public abstract void a();

    public abstract ababa b();

    /** FULL_APPROVAL: true; REFUSAL / NO_ANSWER: false; PARTIAL_APPROVAL: true if purposeId is in ids, else check's answer. */
    public static boolean a(int purposeId, Integer[] ids, Function1<? super Integer, ?> check) {
        ababa consent = ababa.f();
        OguryChoiceManager.Answer answer =
                consent instanceof ababb ? ((ababb) consent).a() : OguryChoiceManager.Answer.NO_ANSWER;
        switch (answer) {
            case FULL_APPROVAL:
                return true;
            case PARTIAL_APPROVAL:
                if (ids != null) {
                    for (Integer id : ids) if (id != null && id == purposeId) return true;
                }
                return check != null && Boolean.TRUE.equals(check.invoke(purposeId));
            default:
                return false;
        }
    }
}
