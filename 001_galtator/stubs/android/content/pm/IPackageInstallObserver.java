// Stand-in for the Android framework's hidden IPackageInstallObserver (the legacy install-result
// callback of PackageManager.installPackage), which the SDK 35 framework jar no longer carries: the
// in-ROM InstallManager still implements it for older ROMs.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
