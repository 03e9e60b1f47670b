package com.im.ijc.cf.api;

import com.google.common.base.Preconditions;

/**
 * Bin represents disjunct group of values with associated formatter.
 *
 * <p>Bin always belongs to a bin set.</p>
 */
public final class CFBin extends CFNamedItem {

    /**
     * Property name fired when the formatter changes; bin sets listen to it and turn it into a
     * ChangeEvent.
     */
    public static final String PROP_FORMATTER = "formatter"; //NOI18N

    private final CFBinSet owner;
    private CFFormatter formatter;

    /**
     * Package-private so that bins are created only by their owning bin set; the owner is fixed
     * for the bin's lifetime while the formatter can change.
     */
    CFBin(CFBinSet owner, String displayName, CFFormatter formatter, String id) {
        super(displayName, id);
        Preconditions.checkNotNull(formatter, "Formatter cannot be null");
        this.owner = owner;
        this.formatter = formatter;
    }

    /**
     * @return Owner CFBinSet.
     */
    public CFBinSet getBinSet() {
        return owner;
    }

    /**
     * @return Appearance associated with this bin.
     */
    public CFFormatter getFormatter() {
        return formatter;
    }

    /**
     * Set formatter associated to this bin.
     *
     * @param formatter New formatter of the bin.
     */
    public void setFormatter(CFFormatter formatter) {
        CFFormatter old = this.formatter;
        // A null argument throws here, and no event fires when the new formatter equals the old
        // one.
        if (!old.equals(formatter)) {
            this.formatter = formatter;
            getPCS().firePropertyChange(PROP_FORMATTER, old, this.formatter);
        }
    }

}
