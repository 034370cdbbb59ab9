/*
 * Defines a binder interface with one call that sends an optional Bundle and receives an optional
 * Bundle back. asInterface returns the in-process implementation when the binder has one
 * registered under the descriptor string. Otherwise it wraps the binder in Proxy, which sends the
 * call as transaction code 1. Stub subclasses register themselves under that same descriptor in
 * their constructor, so local lookups can find them.
 */
package app.install.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
  Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

  public abstract class Stub extends Binder implements InstallReferrerService {
    public Stub() {
      this.attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }

    public static InstallReferrerService asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface iInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      if (iInterface != null && iInterface instanceof InstallReferrerService) {
        return (InstallReferrerService) iInterface;
      }
      return new InstallReferrerService.Stub.Proxy(iBinder);
    }

    // Forwards calls to the remote service over the binder.
    static final class Proxy implements InstallReferrerService {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
          // A leading int flag, 1 or 0, tells the receiver whether a Bundle follows; the reply
          // uses the same flag, so a 0 flag comes back as null.
          if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.remote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply before the result is read.
          reply.readException();
          if (reply.readInt() != 0) {
            return Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        } finally {
          // Both pooled parcels are recycled on every path, including when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
