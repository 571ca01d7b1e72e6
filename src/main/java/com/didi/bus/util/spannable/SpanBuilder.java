/*
 * Builds styled text by nesting spans like tags. pushSpan marks where a span starts at the current
 * end of the text, appendText adds text, and popSpan closes the most recently opened span over
 * everything appended since. build closes any spans still open and returns the builder itself
 * rather than a copy.
 */
package com.didi.bus.util.spannable;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpanBuilder {
    private final SpannableStringBuilder text;
    private final Deque<SpanEntry> spanStack;

    private static final class SpanEntry {
        final int start;
        final Object span;

        public SpanEntry(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }

    public SpanBuilder() {
        text = new SpannableStringBuilder();
        spanStack = new ArrayDeque<>();
    }

    public SpanBuilder appendText(String content) {
        text.append(content);
        return this;
    }

    public SpanBuilder pushSpan(Object what) {
        // The start is the current length; for example, after "Hi " it is 3.
        spanStack.addLast(new SpanEntry(
                text.length(),
                what
        ));
        return this;
    }

    public SpanBuilder popSpan() {
        // Spans close last-in, first-out; popping with nothing open makes ArrayDeque throw
        // NoSuchElementException.
        SpanEntry entry = spanStack.removeLast();
        // Continuing the example, after appending "there" the span covers 3 to 8.
        // INCLUSIVE_EXCLUSIVE makes later inserts at the start join the span, while inserts at the
        // end stay outside it.
        text.setSpan(
                entry.span,
                entry.start,
                text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return this;
    }

    public CharSequence build() {
        while (!spanStack.isEmpty()) {
            popSpan();
        }
        return text;
    }
}
