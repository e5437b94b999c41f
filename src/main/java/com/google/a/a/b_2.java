package com.google.a.a;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

/**
 * Joins parts with the separator in a, converting each one through a(Object).
 */
public class b_2 {
    private final String a;

    @CheckReturnValue
    public static b_2 a(String separator) {
        return new b_2(separator);
    }

    @CheckReturnValue
    public static b_2 a(char separator) {
        return new b_2(String.valueOf(separator));
    }

    private b_2(String separator) {
        this.a = Preconditions.checkNotNull(separator);
    }

    private b_2(b_2 prototype) {
        this.a = prototype.a;
    }

    /**
     * Returns a copy that writes nullText for null parts. On that copy, calling b again throws, so
     * the null text can be set only once.
     */
    @CheckReturnValue
    public b_2 b(final String nullText) {
        Preconditions.checkNotNull(nullText);
        return new b_2(this) {
            @Override
            CharSequence a(@Nullable Object part) {
                // Non-null parts still use the outer joiner's conversion.
                return part == null ? nullText : b_2.this.a(part);
            }

            @Override
            public b_2 b(String nullText) {
                throw new UnsupportedOperationException("already specified useForNull");
            }
        };
    }

    /**
     * Entries are separated by this joiner's separator, and each key from its value by
     * keyValueSeparator.
     */
    @CheckReturnValue
    public b_2.a_2 c(String keyValueSeparator) {
        return new b_2.a_2(this, keyValueSeparator);
    }

    CharSequence a(Object part) {
        Preconditions.checkNotNull(part);
        // CharSequence parts are appended unchanged; anything else via toString(), so 5 becomes
        // "5".
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }

    public static final class a_2 {
        private final b_2 a;
        private final String b;

        private a_2(b_2 joiner, String keyValueSeparator) {
            this.a = joiner;
            this.b = Preconditions.checkNotNull(keyValueSeparator);
        }

        public StringBuilder a(StringBuilder builder, Map<?, ?> map) {
            return this.a(builder, map.entrySet());
        }

        public <A extends Appendable> A a(A appendable, Iterator<? extends Map.Entry<?, ?>> parts) throws IOException {
            Preconditions.checkNotNull(appendable);
            // The separator only goes between entries. With ", " and "=", {x=1, y=2} gives "x=1,
            // y=2"; no entries appends nothing.
            if (parts.hasNext()) {
                Map.Entry<?, ?> entry = parts.next();
                appendable.append(this.a.a(entry.getKey()));
                appendable.append(this.b);
                appendable.append(this.a.a(entry.getValue()));

                while (parts.hasNext()) {
                    appendable.append(this.a.a);
                    Map.Entry<?, ?> e = parts.next();
                    appendable.append(this.a.a(e.getKey()));
                    appendable.append(this.b);
                    appendable.append(this.a.a(e.getValue()));
                }
            }

            return appendable;
        }

        public StringBuilder a(StringBuilder builder, Iterable<? extends Map.Entry<?, ?>> entries) {
            return this.a(builder, entries.iterator());
        }

        public StringBuilder a(StringBuilder builder, Iterator<? extends Map.Entry<?, ?>> entries) {
            try {
                this.a((Appendable) builder, entries);
                return builder;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
