package com.galtator.testing;

import android.icu.lang.UCharacter;
import android.text.AndroidCharacter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue: AndroidCharacter.getMirror is native on Android and answers 0 under Robolectric; this gives the
 * character's mirror glyph (the character itself when it has none), as Android does.
 */
@Implements(AndroidCharacter.class)
public class ShadowAndroidCharacter {
    @Implementation
    protected static char getMirror(char ch) {
        return (char) UCharacter.getMirror(ch);
    }
}
