// Stand-in for Google Play's billing interface, with the app's two calls. Stub.asInterface gives a
// bound binder that is such a service (a test's own); else a service that answers unpaid:
// RESPONSE_CODE 3 (billing unavailable), no DETAILS_LIST and no BUY_INTENT.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService {

    /**
     * A null binder also gets the unpaid service here, whereas the AIDL-generated asInterface
     * returns null. Other binders are never wrapped in a forwarding proxy.
     */
    public static IInAppBillingService asInterface(IBinder binder) {
      if (binder instanceof IInAppBillingService) {
        return (IInAppBillingService) binder;
      }
      return new Stub() {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
          return unpaid();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
          return unpaid();
        }
      };
    }

    private static Bundle unpaid() {
      Bundle bundle = new Bundle();
      bundle.putInt("RESPONSE_CODE", 3);
      return bundle;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
