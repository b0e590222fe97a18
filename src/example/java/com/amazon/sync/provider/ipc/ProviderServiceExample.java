/*
 * Drives ProviderService under Robolectric the way the sync framework would. It installs a fake
 * provider package backed by a real APK file, binds the service through a binder proxy, builds a
 * sync context for each requested action and prints whether the sample provider wants a sync.
 * ProviderServiceTest also uses installProviderApp, bind and syncContext, so changing them changes
 * those tests. The order matters: the service is created first, the package is then installed into
 * its package manager, and only after that is the call made.
 */
package com.amazon.sync.provider.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;
import com.amazon.sync.provider.ipc.api.ConnectivityContext;
import com.amazon.sync.provider.ipc.api.IProviderCalls;
import com.amazon.sync.provider.ipc.api.SyncContextImpl;
import com.amazon.sync.provider.ipc.api.SyncEventImpl;
import com.amazon.sync.provider.ipc.api.SyncProviderXmlConfiguration;
import com.amazon.sync.provider.ipc.api.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ProviderService in its host, Robolectric, and plays the sync framework's part: installs a
 * sample provider app, binds the service and asks it, through the binder's proxy, whether the
 * sample provider needs a sync for each intent action in the system property "actions".
 * Run: mvn -B test -Dtest=ProviderServiceExample -Dactions=com.example.sample.SYNC,com.example.sample.OTHER
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderServiceExample {
    static final String SAMPLE_PACKAGE = "com.example.sample";

    /**
     * The sample provider app's class: a sync is needed when the event's action is one the
     * provider's configuration observes.
     */
    public static class SampleProvider implements SyncProvider {
        @Override
        public SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore) {
            // The answer is whether the configuration's observed intents contain the event's
            // action; with the configuration built in syncContext, com.example.sample.SYNC gives
            // true and com.example.sample.OTHER gives false.
            return new SyncRequestInfo(syncContext.getConfiguration().getIntentFilter().contains(syncContext.getIntentAction()));
        }
    }

    /**
     * Installs a provider app whose APK is a real file; it is trusted when it is a system app or
     * signed as this app is. Returns its APK path.
     */
    static String installProviderApp(Context context, String packageName, boolean system, boolean sameSignature)
            throws Exception {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        // The APK holds one empty classes.dex entry; it only has to exist as a file at the
        // returned path.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        Signature ownSignature = new Signature("0a0b0c");
        // This app's own package info gets a fixed signature, so a provider installed with
        // sameSignature carries an equal one and one installed without it carries a different one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {ownSignature};
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {sameSignature ? ownSignature : new Signature("0d0e0f")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // FLAG_SYSTEM marks the package as a system app, the other way it can be trusted.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The same cache file and package name give the same APK path each time, so the tests
        // reinstall a package to change only its trust.
        shadowOf(context.getPackageManager()).installPackage(info);
        return apk.getPath();
    }

    /**
     * Creates the service and binds it; the returned interface is the binder's proxy, so every
     * call really crosses as parcels.
     */
    static IProviderCalls bind(ProviderService service) throws Exception {
        // The cast relies on onBind returning the generated IProviderCalls.Stub, and each call
        // returns a new one.
        IProviderCalls.Stub binder = (IProviderCalls.Stub) service.onBind(new Intent(service, ProviderService.class));
        // Detached from its local interface, the stub is reached through a proxy as from another
        // process.
        binder.attachInterface(null, binder.getInterfaceDescriptor());
        // With no local interface attached, asInterface finds nothing in this process and wraps
        // the binder in the generated proxy, so arguments and results are parcelled and
        // unparcelled.
        return IProviderCalls.Stub.asInterface(binder);
    }

    /**
     * The sync framework's sync context for one action, for a provider that observes
     * SAMPLE_PACKAGE.SYNC.
     */
    static SyncContextImpl syncContext(Context context, String apkPath, String className, String action)
            throws Exception {
        SyncProviderXmlConfiguration config = new SyncProviderXmlConfiguration.Builder(SAMPLE_PACKAGE, apkPath)
                .add(SyncProviderXmlConfiguration.SYNC_PROVIDER_CLASS, className)
                .add(SyncProviderXmlConfiguration.CONTENT_AUTHORITY, SAMPLE_PACKAGE + ".provider")
                .addObservedIntent(SAMPLE_PACKAGE + ".SYNC")
                .build();
        // The user is UserInfo.UNREGISTERED_USER, and the event wraps an Intent with the given
        // action, is not periodic and reports connectivity.
        return new SyncContextImpl.Builder(UserInfo.UNREGISTERED_USER, context)
                .setProviderConfiguration(config)
                .setSyncEvent(new SyncEventImpl(new Intent(action), false, new ConnectivityContext(true)))
                .build();
    }

    @Test
    public void run() throws Exception {
        ProviderService service = Robolectric.buildService(ProviderService.class).create().get();
        // Installed as a system app with a signature that differs from this app's, so trust comes
        // from the system flag alone.
        String apkPath = installProviderApp(service, SAMPLE_PACKAGE, true, false);
        IProviderCalls calls = bind(service);
        ComponentName component = new ComponentName(SAMPLE_PACKAGE, SampleProvider.class.getName());
        // Without the actions property, only com.example.sample.SYNC is checked.
        for (String action : System.getProperty("actions", SAMPLE_PACKAGE + ".SYNC").split(",")) {
            // A null result means the service refused or failed the check; it is printed as
            // failed.
            SyncRequestInfo info = calls.checkSyncNeededForComponent(component,
                    syncContext(service, apkPath, component.getClassName(), action));
            System.out.println(action + " -> " + (info == null ? "failed" : "sync needed: " + info.isSyncNeeded()));
        }
        // The logger writes csf.log within about 2 s of going idle.
        Thread.sleep(2500);
        System.out.println("csf.log:");
        // csf.log sits in the service's files directory, and reading it fails if the logger has
        // not written it yet.
        for (String line : Files.readAllLines(new File(service.getFilesDir(), "csf.log").toPath())) {
            System.out.println(line);
        }
    }
}
