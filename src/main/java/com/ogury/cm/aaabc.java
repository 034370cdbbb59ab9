/*
 * Version-1 subclass of aaaba: construction registers version 1 and a fresh ababb with aacca, then
 * applies abbcb.aaaaa.a(); purpose and vendor checks read the ababb returned by f().
 */
package com.ogury.cm;

public final class aaabc extends aaaba {

    @Override
    public final Integer[] c() {
        return new Integer[]{1};
    }
    public static ababb f() {
        return (ababb)ababa.f();
    }
    @Override
    public final void a() {
        aacca.a(new ababb());
    }

    @Override
    public final ababa b() {
        return f();
    }

    public final boolean a(OguryChoiceManager.TcfV1.Purpose purpose) {
        // Ids start at 1, so the first enum constant maps to 1.
        final int purposeId = purpose.ordinal() + 1;

        final class PurposeCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

            PurposeCheck() {
                super(1);
            }

            @Override
            public final Object invoke(Object value) {
                ((Number)value).intValue();
                // The argument is not used; the check is whether the decimal id appears as a
                // substring of f().i().
                return kotlin.text.StringsKt.contains(aaabc.f().i(), String.valueOf(purposeId), false);

            }
        }
        kotlin.jvm.functions.Function1 check = new PurposeCheck();

        return aaaba.a(purposeId, new Integer[0], check);
    }

    public static boolean b(String vendor) {
        switch(f().a()) {
            case FULL_APPROVAL:
                return true;
            case REFUSAL:
            case NO_ANSWER:
                return false;
            default:
                ababb consent = f();
                boolean hasAllowedVendors = consent.g().length() > 0;

                // A non-empty g() other than the text "null" acts as an allow list; otherwise the
                // vendor passes unless h() contains it, e.g. g() "" and h() "x" rejects "x".
                return hasAllowedVendors && !kotlin.jvm.internal.Intrinsics.areEqual(consent.g(), "null") ? kotlin.text.StringsKt.contains(consent.g(), vendor, false) : !kotlin.text.StringsKt.contains(consent.h(), vendor, false);
        }
    }

    public aaabc(){
        aacca.a(1);
        aacca.a(new ababb());
        this.a(abbcb.aaaaa.a());
    }

}
