package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MediaType;

/**
 * A text form field: UTF-8 bytes as text/plain, with no file name.
 */
class StringBody extends ByteArrayBody {

    StringBody(String text) {
        super(text.getBytes(UTF_8), MediaType.parse("text/plain; charset=UTF-8"));
    }
}
