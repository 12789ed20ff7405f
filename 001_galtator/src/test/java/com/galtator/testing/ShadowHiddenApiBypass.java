package com.galtator.testing;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue: HiddenApiBypass reaches into ART's runtime, which a JVM has not (its static setup throws);
 * a JVM keeps no hidden-API list, so every exemption asked for already holds. Registered for every test
 * in robolectric.properties.
 */
@Implements(HiddenApiBypass.class)
public class ShadowHiddenApiBypass {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        return true;
    }
}
