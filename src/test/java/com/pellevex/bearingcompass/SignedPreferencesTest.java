/*
 * Exercises SignedPreferences, which stores a boolean with a signature under the key plus _sig and
 * reads it back through readSignedBoolean. Writing raw values with putBoolean and putString next
 * to the signed calls shows which changes the signature check catches.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellevex.util.SignedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class SignedPreferencesTest {
    /**
     * Backed by the preferences file named signed, on the application context.
     */
    private final SignedPreferences prefs = new SignedPreferences(RuntimeEnvironment.getApplication(), "signed");

    /** With a key, a signed value reads back, and a tampered value or signature reads as the default. */
    @Test
    public void signedValuesResistTampering() {
        prefs.setKey("secret");
        prefs.writeSignedBoolean("pro", true);
        assertTrue(prefs.readSignedBoolean("pro", false));
        prefs.writeSignedBoolean("pro", false);
        // Overwrites the value without updating its signature, so the read falls back to the
        // default false.
        prefs.putBoolean("pro", true);
        assertFalse(prefs.readSignedBoolean("pro", false));
        prefs.writeSignedBoolean("pro", true);
        // Keeps the signed value but replaces its signature string.
        prefs.putString("pro_sig", "forged");
        assertFalse(prefs.readSignedBoolean("pro", false));
        // A value never written through the signed call has no signature and reads as the default.
        prefs.putBoolean("other", true);
        assertFalse(prefs.readSignedBoolean("other", false));
    }

    /** Without a key, the plain value is read. */
    @Test
    public void withoutKeyThePlainValueIsRead() {
        // setKey is never called in this test, so the unsigned true comes back as stored.
        prefs.putBoolean("pro", true);
        assertTrue(prefs.readSignedBoolean("pro", false));
    }
}
