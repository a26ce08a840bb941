/*
 * Stand-in for the GPU under Robolectric: a shadow of libGDX's AndroidGraphics whose GL 2.0 check
 * passes, since the JVM has no EGL to ask. Registered in robolectric.properties.
 */
package com.syvevia.minesweeper.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // libGDX's own checkGL20 asks EGL for an ES 2.0 config.
        return true;
    }
}
