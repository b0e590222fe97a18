/*
 * Loads a sync provider class from another package's APK and runs its checkSyncNeeded under a time
 * limit, serving the provider IPC interface. checkSyncNeededForComponent takes the APK path and
 * package name from the parcelled context's configuration and asks loadSyncProviderForComponent
 * for an instance. It then hands the call to a one-thread executor and waits up to 60 seconds.
 * Loading goes ahead only when the target package is a system app or has the same signature as
 * this one, and the APK path is one of that package's own code paths. Class loaders are cached per
 * APK path, and every failure is logged and yields null.
 */
package com.amazon.sync.provider.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;
import com.amazon.sync.provider.ipc.api.IProviderCalls;
import com.amazon.sync.provider.ipc.api.SyncContextImpl;
import com.amazon.sync.provider.ipc.api.SyncProviderXmlConfiguration;
import com.amazon.sync.provider.ipc.api.logger.Logger;
import com.amazon.sync.provider.ipc.api.logger.PrivateObject;

import dalvik.system.PathClassLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProviderCallsBinder extends IProviderCalls.Stub {
    /**
     * This is the limit for Future.get, and the wait includes time spent queued behind an earlier
     * call. For example, a call queued at the same moment as one that runs 50 s gets only about 10
     * s of its own.
     */
    private static final int CHECK_SYNC_NEEDED_TIMEOUT = 60; // 60 seconds

    private final Context m_context;
    private final ClassLoader m_classLoader;
    /**
     * There is one worker with an unbounded queue, so all provider checks through this binder run
     * one at a time, in submission order.
     */
    private final ThreadPoolExecutor m_executor;

    // A map of APK paths to PathClassLoaders, so each APK's class loader is created once and reused.
    private final Map<String, PathClassLoader> m_pathClassLoaderMap;

    ProviderCallsBinder(Context context) {
        m_context = context;
        m_classLoader = context.getClassLoader();
        m_executor = new ThreadPoolExecutor(
            1 /* corePoolSize */,
            1 /* maximumPoolSize */,
            10 /* keepAliveTime */, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SyncProvider.checkSyncNeeded Thread");
                }
            }
        );
        // Lets even the single core thread exit after 10 s idle, and the next submit starts a new
        // one.
        m_executor.allowCoreThreadTimeOut(true);
        m_pathClassLoaderMap = new HashMap<String, PathClassLoader>();
    }

    @Override
    public SyncRequestInfo checkSyncNeededForComponent(ComponentName providerComponent,
                                                       final SyncContextImpl syncContext) throws RemoteException {
        Future<SyncRequestInfo> syncRequestInfoFuture = null;
        Logger.v("ProviderCallsBinder.checkSyncNeededForComponent -- component name: %s", PrivateObject.wrap(providerComponent));
        try {
            // The cast assumes the context was built from a SyncProviderXmlConfiguration; any
            // other type throws ClassCastException and lands in the catch-all below.
            final SyncProviderXmlConfiguration config = (SyncProviderXmlConfiguration) syncContext.getConfiguration();
            final SyncProvider syncProvider = loadSyncProviderForComponent(providerComponent, config.getApkPath());
            if (syncProvider == null) {
                Logger.w("Unable to load SyncProvider for %s", PrivateObject.wrap(providerComponent));

                return null;
            }

            // Valid sync provider loaded. The attribute store belongs to the provider's package.
            final Context context = m_context.createPackageContext(config.getPackageName(), 0);
            // Uses a context created for the provider's package rather than this service's
            // context; createPackageContext failing for an unknown package is caught below.
            final SyncAttributeStore attributeStore = SyncAttributeStore.getInstance(context);
            // The Android Context is not written to the parcel, so a received SyncContextImpl has
            // none until it is set here, before the provider sees it.
            syncContext.setAndroidContext(m_context);
            syncRequestInfoFuture = m_executor.submit(new Callable<SyncRequestInfo>() {
                @Override
                public SyncRequestInfo call() throws Exception {
                    return syncProvider.checkSyncNeeded(syncContext, attributeStore);
                }
            });

            return syncRequestInfoFuture.get(CHECK_SYNC_NEEDED_TIMEOUT, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            Logger.e(e, "Provider %s took too long to execute, cancelling.", PrivateObject.wrap(providerComponent));
            // cancel(true) interrupts the worker, and the provider must respond to the interrupt
            // before the single thread is free for queued calls.
            syncRequestInfoFuture.cancel(true);
        } catch (Throwable e) {
            // Also catches ExecutionException wrapping a provider's exception and
            // InterruptedException from the wait.
            Logger.e(e, "WTF? Some horrible error occurred when trying to run provider: %s", PrivateObject.wrap(providerComponent));
        }

        // Returned on any failure
        return null;
    }

    public SyncProvider loadSyncProviderForComponent(ComponentName component, String apkPath) {
        SyncProvider provider = null;

        if (!isSignatureOrSystem(m_context, component.getPackageName())) {
            Logger.w("Package %s is not trusted!", component.getPackageName());
        } else if (!isApkOfPackage(m_context, component.getPackageName(), apkPath)) {
            Logger.w("APK %s does not belong to package %s",
                    PrivateObject.wrap(apkPath),
                    PrivateObject.wrap(component.getPackageName()));
        } else {
            try {
                // Reuse the PathClassLoader for this APK if one was created already. Binder calls
                // run on several threads, so the map is used under its own lock.
                PathClassLoader pLoader;
                synchronized (m_pathClassLoaderMap) {
                    if (!m_pathClassLoaderMap.containsKey(apkPath)) {
                        // The first request for a path creates the loader with this app's loader
                        // as parent, so the shared API types resolve through that parent.
                        m_pathClassLoaderMap.put(apkPath, new PathClassLoader(apkPath, null, m_classLoader));
                    }
                    pLoader = m_pathClassLoaderMap.get(apkPath);
                }
                Class<SyncProvider> clazz = (Class<SyncProvider>) pLoader.loadClass(component.getClassName());
                // The earlier cast is unchecked, so a class that does not implement SyncProvider
                // fails here with ClassCastException. A class without a public no-arg constructor
                // also fails here; both cases are caught below.
                provider = clazz.getConstructor().newInstance();
            } catch (Throwable e) {
                Logger.w(e, "Failed to create provider for: (%s, %s, %s)",
                        PrivateObject.wrap(apkPath),
                        PrivateObject.wrap(component.getPackageName()),
                        PrivateObject.wrap(component.getClassName()));
            }
        }

        return provider;
    }

    /**
     * Uses exact string equality against the base, public and split APK paths. A null path, an
     * unknown package, or the same file under a different spelling gives false.
     */
    private static boolean isApkOfPackage(Context context, String packageName, String apkPath) {
        if (apkPath == null) {
            return false;
        }
        try {
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (apkPath.equals(appInfo.sourceDir) || apkPath.equals(appInfo.publicSourceDir)) {
                return true;
            }
            if (appInfo.splitSourceDirs != null) {
                for (String splitDir : appInfo.splitSourceDirs) {
                    if (apkPath.equals(splitDir)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, "Unknown application detected");
        }

        return false;
    }

    /**
     * Returns true when the package has FLAG_SYSTEM set, or when PackageManager reports
     * SIGNATURE_MATCH between this app's package and it. Any other signature result, or an unknown
     * package, gives false.
     */
    private static boolean isSignatureOrSystem(Context context, String packageName) {
        boolean isTrusted = false;
        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                isTrusted = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, "Unknown application detected");
        }

        return isTrusted;
    }
}
