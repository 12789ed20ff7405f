/*
 * Provides init, a no-op that HWBaseService calls before it creates its notification channel.
 */
package com.galtator.core.hwservice;

public final class ServiceNotifier {
    public static void init(){
        // Intentionally empty.
    }
}
