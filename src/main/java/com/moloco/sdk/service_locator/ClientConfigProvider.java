/*
 * For id 0 asks the device info service for a DeviceInfo and returns its clientConfig field; other
 * ids take the default branch.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.qc0;
import com.moloco.sdk.internal.services.DeviceInfo;

import unnamed.Initializer;

public final class ClientConfigProvider implements Initializer {
    public final int id;

    public ClientConfigProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Each invoke of this provider queries the device info service again rather than
                // keeping a copy.
                DeviceInfo deviceInfo = ServiceRegistry.getDeviceInfoService().invoke();
                return deviceInfo.clientConfig;
            default:
                return qc0.d();
        }
    }
}
