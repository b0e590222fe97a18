// Plain stand-in for the sign-in service's start-up call; the real service is not rebuilt here.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public final class MAPInit {
    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit();
    }

    /**
     * Nothing to start in this stand-in.
     */
    public void initialize() {
    }
}
