/*
 * Base for named multipart parts. It stores the media type and optional file name that
 * MultipartBody.Part puts into its Content-Type and Content-Disposition headers.
 */
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MediaType;

/**
 * Body with content type and file name
 */
abstract class ContentBody extends AbstractBody implements Charsets, NamedBody {

    /**
     * Both values may be null. A null file name leaves the filename attribute out of
     * Content-Disposition.
     */
    public ContentBody(final MediaType contentType, final String fileName) {
        this.contentType = contentType;
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public MediaType getMediaType() {
        return contentType;
    }

    private final MediaType contentType;
    private final String fileName;
}
