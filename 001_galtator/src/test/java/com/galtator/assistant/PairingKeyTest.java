/*
 * Initializes the SDK, saves the export of a key built without a stored string as the pairing key,
 * and rebuilds a key from the stored string. It then checks that both keys export alike and that
 * the rebuilt key yields an SSL socket factory.
 */
package com.galtator.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.assistant.sdk.AssistantSdk;
import com.galtator.assistant.sdk.adb.key.AdbKey;
import com.galtator.assistant.sdk.utils.AssistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key saved after a pairing is the key later connects are made under. */
@RunWith(RobolectricTestRunner.class)
public class PairingKeyTest {
    @Test
    public void savedPairingKeyIsReusedForConnecting() {
        AssistantSdk.INSTANCE.initialize(ApplicationProvider.getApplicationContext(), "Example Client", false);
        // No pairing key is stored before the first save.
        assertEquals("", AssistantStorage.INSTANCE.getPairingKey());

        String exported = new AdbKey(null, AssistantStorage.INSTANCE.getAppName()).exportKey();
        AssistantStorage.INSTANCE.savePairingKey(exported);

        AdbKey reused = new AdbKey(AssistantStorage.INSTANCE.getPairingKey(), AssistantStorage.INSTANCE.getAppName());
        // The round trip must be exact, or connects would run under a key other than the paired
        // one.
        assertEquals(exported, reused.exportKey());
        assertNotNull(reused.getSslContext().getSocketFactory());
    }
}
