/*
 * Reads the Google Play advertising ID by binding to the Play services identifier service and
 * speaking its Binder protocol by hand. queryAdvertisingId binds with an
 * AdvertisingServiceConnection and blocks on takeBinder until the connection callback queues the
 * IBinder. It wraps that binder in AdvertisingIdProxy, sends a flag with call code 2, and only
 * then may fetch the ID with call code 1. The result is an empty string when binding fails or the
 * code 2 reply is nonzero, and once binding succeeds the service is unbound in finally.
 */
package com.jalnoren.aiolos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 获取GooglePlay Ad ID
 */
class AdvertisingIdHelper {
    /**
     * 查询AdvertisingId，不能在UI线程执行此方法，否则只返回提示信息
     *
     * @param context 上下文
     * @return Google Play GAID
     */
    public static String queryAdvertisingId(final Context context) throws RemoteException, InterruptedException {
        // Connection callbacks are delivered on the main thread, so blocking it in takeBinder
        // would mean the binder never arrives; the caller gets a message string instead of an
        // exception.
        if (Looper.getMainLooper() == Looper.myLooper()) { // 在主线程调用时直接返回提示信息
            return "Cannot call in the main thread, You must call in the other thread";
        }
        String advertisingId = "";
        AdvertisingServiceConnection serviceConnection = new AdvertisingServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms"); // google play 包名

        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingIdProxy proxy = new AdvertisingIdProxy(serviceConnection.takeBinder());
                // The reply int is read as a boolean, and only a zero reply lets the ID be read;
                // otherwise advertisingId stays empty.
                if (!proxy.setAdTrackingOptOut(true)) {
                    advertisingId = proxy.getAdvertisingId();
                }
            } finally {
                context.unbindService(serviceConnection);
            }
        }
        return advertisingId;
    }

    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder remote;

        public AdvertisingIdProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // The remote side checks this interface token before handling the call, so it must
                // match the service descriptor exactly in both methods.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply before the payload is
                // read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean setAdTrackingOptOut(boolean optOut) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean success;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(optOut ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                success = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return success;
        }
    }

    private static final class AdvertisingServiceConnection implements ServiceConnection {
        boolean bound = false;
        /**
         * Capacity one: it hands the single binder from the callback thread to the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks if a binder is already queued and not yet taken.
                this.binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        // 只允许取一次binder
        public IBinder takeBinder() throws InterruptedException {
            // A second call throws IllegalStateException, because the queue is filled only once
            // per connection and a second take would wait for a binder that is not coming.
            if (this.bound) {
                throw new IllegalStateException();
            }
            this.bound = true;
            return this.binderQueue.take();
        }

    }
}
