/*
 * Checks small library pieces bundled with the app, each through its public calls, under
 * Robolectric. The checks cover the collection-to-array helpers, the install-referrer binder stub
 * and its proxy, the shape classes drawing into a Material ShapePath, and the consent manager
 * chosen by TCF version. The pieces share no state, except that the consent test stores answers
 * that later calls in the same test read.
 */
package com.quarolin.walkercoin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.material.shape.ShapePath;

import com.ogury.cm.OguryChoiceManager.Answer;
import com.ogury.cm.OguryChoiceManager.TcfV1.Purpose;
import com.ogury.cm.aaaba;
import com.ogury.cm.aaabb;
import com.ogury.cm.aaabc;
import com.ogury.cm.aacca;
import com.ogury.cm.ababb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.install.referrer.InstallReferrerService;
import app.resources.shape.Edge;
import app.resources.shape.Line;
import app.resources.shape.Shape;
import g.j.b.a;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The interface token the fake remote binder requires at the start of each transaction parcel.
     */
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    /** A collection whose reported size differs from what its iterator yields. */
    private static AbstractCollection<Object> sized(int size, Object... elements) {
        return new AbstractCollection<Object>() {
            public Iterator<Object> iterator() { return Arrays.asList(elements).iterator(); }
            public int size() { return size; }
        };
    }

    @Test
    public void toArrayCopiesIntoNewOrGivenArrays() {
        assertArrayEquals(new Object[]{"x", "y"}, a.a(List.of("x", "y")));
        assertSame(a.a(Collections.emptyList()), a.a(Collections.emptySet()));
        // sized(2, 1..5) reports 2 but iterates five elements, and sized(3, 1) reports 3 but
        // iterates one. Both expected arrays hold exactly the iterated elements.
        assertArrayEquals(new Object[]{1, 2, 3, 4, 5}, a.a(sized(2, 1, 2, 3, 4, 5)));
        assertArrayEquals(new Object[]{1}, a.a(sized(3, 1)));

        Object[] given = {"a", "b", "c", "d"};
        assertSame(given, a.b(List.of("x", "y"), given));
        // The given array is larger than the list, so after the two copied elements the next slot
        // is expected to be null and "d" to stay.
        assertArrayEquals(new Object[]{"x", "y", null, "d"}, given);
        // A String[1] is too small for three elements, so the result is expected to be a new array
        // that keeps the runtime type String[].
        Object[] grown = a.b(List.of("x", "y", "z"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"x", "y", "z"}, grown);
    }

    @Test
    public void installReferrerGoesThroughTheProxyToARemoteService() throws Exception {
        InstallReferrerService.Stub local = new InstallReferrerService.Stub() {
            public Bundle getInstallReferrer(Bundle bl) { return bl; }
            public android.os.IBinder asBinder() { return this; }
        };
        // A stub asked for its own interface is expected to come back as itself, with no proxy in
        // between.
        assertSame(local, InstallReferrerService.Stub.asInterface(local));

        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the parcel in the layout the proxy is expected to write: the interface
                // token, then an int flag, then the bundle only when that flag is non-zero. The
                // reply uses the same layout after writeNoException().
                data.enforceInterface(DESCRIPTOR);
                Bundle asked = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                if (code == 1 && asked != null) {
                    Bundle answer = new Bundle();
                    answer.putString("install_referrer", "utm_source=" + asked.getString("package_name"));
                    reply.writeInt(1);
                    answer.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        // A plain Binder is not the stub, so asInterface must return a separate proxy that sends
        // transactions to it.
        InstallReferrerService service = InstallReferrerService.Stub.asInterface(remote);
        assertNotSame(remote, service);
        Bundle request = new Bundle();
        request.putString("package_name", "com.quarolin.walkercoin");
        assertEquals("utm_source=com.quarolin.walkercoin", service.getInstallReferrer(request).getString("install_referrer"));
        // A null request is sent with flag 0, and the fake replies with flag 0, which must come
        // back as null.
        assertNull(service.getInstallReferrer(null));
    }

    @Test
    public void shapesDrawIntoTheShapePath() {
        ShapePath shapePath = new ShapePath();
        // Edge(2) drawn with 90 and 1 is expected to run from (0, 2) to (2, 0). Line drawn with 5
        // then ends at (5, 0).
        new Edge(2).draw(90, 1, shapePath);
        assertEquals(0f, shapePath.startX, 1e-6);
        assertEquals(2f, shapePath.startY, 1e-6);
        assertEquals(2f, shapePath.endX, 1e-6);
        assertEquals(0f, shapePath.endY, 1e-6);
        new Line().draw(5, 1, 0, shapePath);
        assertEquals(5f, shapePath.endX, 1e-6);
        assertEquals(0f, shapePath.endY, 1e-6);

        Shape edge = new Edge(3);
        Shape copy = edge.clone();
        // Changing the clone's size must leave the original at 3.
        copy.setSize(7);
        assertEquals(3f, edge.getSize(), 0);
        assertEquals(7f, copy.getSize(), 0);
    }

    @Test
    public void consentManagerByVersionAnswersByTheStoredConsent() {
        try {
            // Only versions 1 and 2 are accepted here; 3 is expected to throw
            // IllegalStateException.
            aaabb.a(3);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Bad TCF version used!"));
        }
        aaaba manager = aaabb.a(1);
        assertTrue(manager instanceof aaabc);
        aaabc v1 = (aaabc) manager;

        aacca.a(new ababb(Answer.FULL_APPROVAL, "", "", ""));
        // Later calls return the same manager and keep the answer given.
        assertSame(manager, aaabb.a(2));
        assertTrue(v1.a(Purpose.PERSONALISATION) && aaabc.b("42"));
        aacca.a(new ababb(Answer.REFUSAL, "42", "", "1,2"));
        assertFalse(v1.a(Purpose.INFORMATION_STORAGE_AND_ACCESS) || aaabc.b("42"));

        // After a partial approval, id 40 from the second argument is expected to pass and 7 from
        // the third to fail. With an empty second argument, 9 passes and 7 still fails.
        aacca.a(new ababb(Answer.PARTIAL_APPROVAL, "12,40", "7", "1,3"));
        assertTrue(v1.a(Purpose.INFORMATION_STORAGE_AND_ACCESS) && v1.a(Purpose.AD_SELECTION));
        assertFalse(v1.a(Purpose.PERSONALISATION));
        assertTrue(aaabc.b("40"));
        assertFalse(aaabc.b("7"));
        aacca.a(new ababb(Answer.PARTIAL_APPROVAL, "", "7", ""));
        assertFalse(aaabc.b("7"));
        assertTrue(aaabc.b("9"));
    }
}
