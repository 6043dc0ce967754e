/*
 * Assembles the SessionRepository from four byte-string stores, the registered
 * NativeConfiguration, the IO dispatcher and the diagnostic-event sender, all pulled from the
 * captured registry. The stores share one type and are told apart only by their names:
 * "gateway_cache.pb", "privacy.pb", "privacy_fsm.pb" and "native_configuration.pb".
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;
import com.unity3d.ads.core.data.repository.AndroidSessionRepository;
import com.unity3d.ads.core.data.repository.SessionRepository;
import com.unity3d.ads.core.domain.SendDiagnosticEvent;

import gatewayprotocol.v1.NativeConfigurationOuterClass;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$67 extends Lambda implements Function0<SessionRepository> {
    /**
     * Registry captured once; every invoke resolves all seven dependencies again.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$67(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final SessionRepository invoke() {
        // The four ByteStringDataSource arguments have the same type, so their positions must
        // follow the constructor's parameter order exactly. A swap compiles and quietly points the
        // repository at the wrong store. The "gateway_cache.pb" key is also requested by the
        // BoldExperimentHandler factory in this package.
        return new AndroidSessionRepository((ByteStringDataSource) this.$registry.resolveService(new ServiceKey("gateway_cache.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (ByteStringDataSource) this.$registry.resolveService(new ServiceKey("privacy.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (ByteStringDataSource) this.$registry.resolveService(new ServiceKey("privacy_fsm.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (ByteStringDataSource) this.$registry.resolveService(new ServiceKey("native_configuration.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (NativeConfigurationOuterClass.NativeConfiguration) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(NativeConfigurationOuterClass.NativeConfiguration.class))), (CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))), (SendDiagnosticEvent) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(SendDiagnosticEvent.class))));
    }
}
