/*
 * Wraps a request's body text; Request.body reads content straight from it.
 */
package com.vivo.vipc.databus.request;

/** A request's text body. */
public final class StringBody {
    final String content;

    private StringBody(String content) {
        this.content = content;
    }

    public static StringBody create(String content) {
        return new StringBody(content);
    }
}
