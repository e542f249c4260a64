package de.solnorix.ldpush_android_lib.provider;

import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;

public class RegisterProvider extends BaseProvider {

    public native void registerAtBackend( LDPushConfiguration configuration );
}
