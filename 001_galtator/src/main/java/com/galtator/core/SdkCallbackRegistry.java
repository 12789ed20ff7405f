package com.galtator.core;

import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;

/** The SDK's own audio sink and state listener for the next boot, from the VM's proxy factory. */
public class SdkCallbackRegistry {
    public static volatile Object proxyFactory;

    public static void setProxyFactory(Object factory) {
        proxyFactory = factory;
    }

    public static EventCallback getAudioCallback() {
        Object factory = proxyFactory;
        return factory instanceof EventCallback ? (EventCallback) factory : null;
    }

    public static StateListener getStateListener() {
        Object factory = proxyFactory;
        return factory instanceof StateListener ? (StateListener) factory : null;
    }

    public static void clear() {
        proxyFactory = null;
    }
}
