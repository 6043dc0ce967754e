/*
 * Builds a graph of consent SDK providers from an Application in the constructor and exposes three
 * of them through b, c and d. Most providers are wrapped with zztg.a and read through zzb. Each
 * later provider or module takes earlier ones as constructor arguments, so the order of
 * construction follows the dependencies. The preferences provider reaches back to this component
 * through a ComponentReference that is filled before construction ends.
 */
package unnamed;

import android.app.Application;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzac;
import com.google.android.gms.internal.consent_sdk.zzan;
import com.google.android.gms.internal.consent_sdk.zzap;
import com.google.android.gms.internal.consent_sdk.zzar;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzbr;
import com.google.android.gms.internal.consent_sdk.zzcp;
import com.google.android.gms.internal.consent_sdk.zzcr;
import com.google.android.gms.internal.consent_sdk.zzcs;
import com.google.android.gms.internal.consent_sdk.zzf;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.gms.internal.consent_sdk.zzk;
import com.google.android.gms.internal.consent_sdk.zzm;
import com.google.android.gms.internal.consent_sdk.zzq;
import com.google.android.gms.internal.consent_sdk.zztg;
import com.google.android.gms.internal.consent_sdk.zzti;
import com.google.android.gms.internal.consent_sdk.zzx;

/** Wires together the consent SDK's providers. */
public final class ConsentComponent extends zza {

  /**
   * Self-reference, assigned during field initialization before the constructor body runs.
   */
  public final ConsentComponent consentComponent = this;
  public final zzti appModule;
  public final zztg applicationProvider;
  public final zztg clockProvider;
  public final zztg preferencesProvider;
  public final zztg consentObtainedListenersProvider;
  public final zzap versionInfoProvider;
  public final zztg fileIoProvider;
  public final zztg serviceProvider;

  public ConsentComponent(final Application application) {
    // appModule wraps the Application and is passed to most of the providers built after it.
    appModule = new zzti(application);
    applicationProvider = zztg.a(new zzar(appModule));
    clockProvider = zztg.a(ConsentClockFactory.INSTANCE);
    // The reference receives this before the constructor finishes, so anything that reads it
    // during construction sees a partly built component.
    ComponentReference componentReference = new ComponentReference();
    componentReference.component = this;
    // The following field reads make sure the declaring classes are initialized.
    int preferencesMarker = PreferencesModuleLoader.marker;
    preferencesProvider =
        zztg.a(new zzbr(componentReference));
    zzq userPreferencesModule = new zzq(appModule, applicationProvider);
    consentObtainedListenersProvider = zztg.a(new zzf());
    zztg applicationIdProvider = zztg.a(new zzan(appModule));
    zztg buildInfoProvider =
        zztg.a(new zzm(appModule, applicationIdProvider));
    // Unlike its neighbours, the version info provider is not wrapped by zztg.a and is held
    // directly.
    versionInfoProvider =
        new zzap(applicationProvider, buildInfoProvider, appModule);
    zztg timeInfoProvider = zztg.a(new zzcp(appModule));
    int timeMarker = TimeModuleLoader.marker;
    fileIoProvider = zztg.a(new zzcs(clockProvider, timeInfoProvider, appModule));
    // The consent information module takes the listeners, version info, application and file I/O
    // providers, so all four must already exist here.
    zzac consentInformationModule =
        new zzac(
            consentObtainedListenersProvider,
            versionInfoProvider,
            applicationProvider,
            fileIoProvider);
    int requestMarker = RequestModuleLoader.marker;
    // The request module takes nearly every earlier provider and module, which is why it comes
    // second to last.
    zzx consentRequestModule =
        new zzx(
            appModule,
            clockProvider,
            applicationProvider,
            preferencesProvider,
            userPreferencesModule,
            consentInformationModule,
            consentObtainedListenersProvider,
            fileIoProvider);
    // Built last because it consumes the request module together with the application, preferences
    // and file I/O providers.
    serviceProvider =
        zztg.a(
            new zzk(
                applicationProvider, consentRequestModule, preferencesProvider, fileIoProvider));
  }

  @Override
  public final zzj b() {
    // The cast assumes the provider yields a zzj; another type throws ClassCastException here
    // rather than at construction.
    return (zzj) serviceProvider.zzb();
  }

  @Override
  public final zzbq c() {
    // Returns the shared preferences provider's value cast to zzbq.
    return (zzbq) preferencesProvider.zzb();
  }

  @Override
  public final zzcr d() {
    // Returns the file I/O provider's value cast to zzcr.
    return (zzcr) fileIoProvider.zzb();
  }
}
