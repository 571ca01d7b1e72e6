// Stand-in for the wireless security SDK's dispatcher interface: supplies two identity strings to
// the security SDK.
package com.didi.security.wireless.adapter;

public interface SecurityDispatcher {
    String a();

    String b();
}
