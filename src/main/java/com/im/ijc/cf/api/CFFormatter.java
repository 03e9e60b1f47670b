package com.im.ijc.cf.api;

import com.google.common.base.Objects;

import java.awt.Color;

/**
 * Immutable appearance of a bin. Either color may be null, which means
 * the color is not changed.
 */
public final class CFFormatter {

    /**
     * Formatter with no colors; the default bin of a new bin set gets it.
     */
    public static final CFFormatter DEFAULT = new CFFormatter(null, null);

    private final Color background;
    private final Color foreground;

    public CFFormatter(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CFFormatter)) {
            return false;
        }
        final CFFormatter other = (CFFormatter)obj;
        // Objects.equal treats two nulls as equal, so formatters that leave the same colors
        // unchanged compare equal.
        return Objects.equal(background, other.background)
                && Objects.equal(foreground, other.foreground);
    }

    @Override
    public int hashCode() {
        // Hashes the same two colors that equals compares, so equal formatters have equal hashes.
        return Objects.hashCode(background, foreground);
    }
}
