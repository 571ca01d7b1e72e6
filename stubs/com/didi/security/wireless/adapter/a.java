// Stand-in for the wireless security SDK's dispatcher interface (com.didi.security.wireless.adapter.a):
// supplies two identity strings to the security SDK.
package com.didi.security.wireless.adapter;

public interface a {
    String a();

    String b();
}
