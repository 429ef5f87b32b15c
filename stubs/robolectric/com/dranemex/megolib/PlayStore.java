/*
 * Installs the Play Store billing service stand-in (com.android.vending.BillingService) on the
 * Robolectric device: the billing library's bind intent reaches it, and the package manager
 * resolves that intent, so BillingProcessor.isIabServiceAvailable answers true.
 */
package com.dranemex.megolib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.BillingService;

public class PlayStore {
    public static void install(Application application, BillingService service) {
        Intent intent = new Intent(BillingService.BIND_ACTION).setPackage(BillingService.PACKAGE);
        ComponentName name = new ComponentName(BillingService.PACKAGE, BillingService.class.getName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);

        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
