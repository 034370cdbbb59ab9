// Stand-in for an outside consent-management SDK's obfuscated classes, which are not served:
// the manager for TCF version 2.
package com.ogury.cm;

public final class aaacb extends aaaba {
    public aaacb() {
        aacca.a(2);
        a();
    }

    @Override
    public Integer[] c() {
        return new Integer[]{2};
    }

    @Override
    public void a() {
        aacca.a(new ababb());
    }

    @Override
    public ababa b() {
        return ababa.f();
    }
}
