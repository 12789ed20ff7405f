package com.galtator.testing;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;

import adbd.AdbDaemon;

/**
 * Host glue: Robolectric's NsdManager only records its listeners, so DNS-SD finds nothing. This shadow has discovery
 * find the services of the ADB daemon's stand-ins running here (adbd.AdbDaemon) and resolves each to 127.0.0.1 and
 * its port. Registered for every test in robolectric.properties.
 */
@Implements(NsdManager.class)
public class ShadowNsdDiscovery extends ShadowNsdManager {
    private static NsdServiceInfo service(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        super.discoverServices(serviceType, protocolType, listener);
        for (AdbDaemon daemon : AdbDaemon.running()) {
            if (daemon.services().containsKey(serviceType)) listener.onServiceFound(service(daemon.name(), serviceType));
        }
    }

    @Implementation
    @Override
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        for (AdbDaemon daemon : AdbDaemon.running()) {
            Integer port = daemon.services().get(serviceInfo.getServiceType());
            if (daemon.name().equals(serviceInfo.getServiceName()) && port != null) {
                NsdServiceInfo resolved = service(daemon.name(), serviceInfo.getServiceType());
                resolved.setHost(InetAddress.getLoopbackAddress());
                resolved.setPort(port);
                listener.onServiceResolved(resolved);
                return;
            }
        }
        listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
    }
}
