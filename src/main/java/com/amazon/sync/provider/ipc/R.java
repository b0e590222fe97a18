package com.amazon.sync.provider.ipc;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class xml {
        public static final int sub_authenticator=0x7f020000;
    }
}
