package com.im.ijc.cf.api;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

/**
 * Bin set - ordered group of bins.
 *
 * <p>Order means priority in which bins are applied using the expression
 * set.</p>
 */
public final class CFBinSet extends CFNamedItem {

    static final String DEFAULT_BIN_NAME = //NOI18N
            NbBundle.getMessage(CFBinSet.class, "LBL_DefaultBin"); //NOI18N
    public static final String PROP_BINS = "bins"; //NOI18N
    private final ChangeSupport changeSupport;
    private final PropertyChangeListener pcl;
    private final List<CFBin> bins = new ArrayList<CFBin>(5);

    CFBinSet(String displayName, String id, boolean addDefaultBin) {
        super(displayName, id);
        this.changeSupport = new ChangeSupport(this);
        // Every property event, from the set itself or from any bin, becomes a single ChangeEvent
        // for change listeners.
        this.pcl = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                changeSupport.fireChange();
            }
        };
        // Registered before the default bin is added, so adding that bin already notifies change
        // listeners.
        addPropertyChangeListener(pcl);
        if (addDefaultBin) {
            addBin(DEFAULT_BIN_NAME, CFFormatter.DEFAULT);
        }
    }

    /**
     * @return Copy of bins order.
     */
    public List<CFBin> getBins() {
        // Callers get a snapshot; changing the returned list does not reorder or change the set.
        return new ArrayList<CFBin>(bins);
    }

    /**
     * Add a new bin at the end of the existing bins.
     * If the last bin is the default bin, the new bin is inserted before it.
     *
     * @param displayName Bin name, will be checked for uniqueness.
     *
     * @param formatter Formatter of the new bin.
     */
    public CFBin addBin(String displayName, CFFormatter formatter) {
        return addBinImpl(displayName, RandomGUID.create(), formatter, false);
    }

    /**
     * Restore still existing bin.
     *
     * @param displayName Bin name, will be checked for uniqueness.
     *
     * @param id The id of the bin - the same as before.
     *
     * @param formatter Restored formatter.
     */
    public CFBin restoreBin(String displayName, String id, CFFormatter formatter) {
        return addBinImpl(displayName, id, formatter, true);
    }

    /**
     * With restoreBin true the id is checked for duplicates and the bin is always appended at the
     * end; otherwise the default bin is kept last.
     */
    CFBin addBinImpl(String displayName, String id, CFFormatter formatter, boolean restoreBin) {
        if (restoreBin) {
            // check whether id of existing bin is not accidentaly changed.
            for (CFBin bin : bins) {
                if (bin.getId().equals(id)) {
                    throw new IllegalStateException("Bin with id=" + //NOI18N
                            id + " already registered."); //NOI18N
                }
            }
        }
        // The display name may be altered to stay unique among the current bins.
        displayName = findAvailableName(bins, displayName);
        CFBin bin = new CFBin(this, displayName, formatter, id);
        bin.addPropertyChangeListener(pcl);
        // Old and new lists are copied so listeners receive two distinct lists.
        List<CFBin> oldList = new ArrayList<CFBin>(bins);
        int index = bins.size();
        if (!restoreBin) {
            if (!bins.isEmpty()) {
                CFBin lastBin = bins.get(bins.size() - 1);
                // The default bin is recognised only by its display name, so a user bin given that
                // name is treated the same way.
                if (lastBin.getDisplayName().equals(DEFAULT_BIN_NAME)) {
                    // keep the default bin last, insert the new bin before it.
                    index--;
                }
            }
        }
        bins.add(index, bin);
        List<CFBin> newList = new ArrayList<CFBin>(bins);
        getPCS().firePropertyChange(PROP_BINS, oldList, newList);
        return bin;
    }

    /**
     * Remove existing individual bin.
     *
     * If bin is the last one, IllegalStateException is thrown. Last bin
     * must persist.
     */
    public void removeBin(CFBin bin) {
        if (!contains(bin)) {
            String msg = "Binset " + getDisplayName() +
                    " doesn't contain the bin " + bin.getDisplayName(); //NOI18N
            throw new IllegalArgumentException(msg);
        }
        // Checked after membership, so a bin from another set fails with IllegalArgumentException
        // even when this set holds one bin.
        if (bins.size() == 1) {
            throw new IllegalStateException("At least one bin must be"
                    + " always present in bin set");
        }
        // The listener is removed first so the removed bin no longer triggers change events for
        // this set.
        bin.removePropertyChangeListener(pcl);
        List<CFBin> oldList = new ArrayList<CFBin>(bins);
        bins.remove(bin);
        List<CFBin> newList = new ArrayList<CFBin>(bins);
        getPCS().firePropertyChange(CFBinSet.PROP_BINS, oldList, newList);
    }

    /**
     * Return true if bin is among bins of this set.
     */
    public boolean contains(CFBin bin) {
        return bins.contains(bin);
    }

    /**
     * Find bin for given id.
     */
    public CFBin findBinById(String id) {
        for (CFBin bin : bins) {
            if (bin.getId().equals(id)) {
                return bin;
            }
        }
        // Returns null when no bin has the id.
        return null;
    }

    /**
     * Used by expressions and expression sets to reject bins from other bin sets.
     */
    void checkContains(CFBin bin) {
        if (!contains(bin)) {
            throw new IllegalArgumentException("Bin " + bin.getDisplayName() +
                    " does not belong to " + getDisplayName());
        }
    }

    /**
     * Add a listener that will be fired when data in this bin set changes.
     */
    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    /**
     * Remove a listener that will be fired when data in this bin set changes.
     */
    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    /**
     * Returns this bin set as an html for example for jtable tooltip.
     */
    public String getAsHTML() {
        StringBuilder buf = new StringBuilder("<html>");
        for (CFBin bin : getBins()) {
            Color bg = bin.getFormatter().getBackground();
            Color fg = bin.getFormatter().getForeground();
            // A bin with neither color still gets a plain div, so each bin is shown on its own
            // line.
            if (bg == null && fg == null) {
                buf.append("<div>");
            } else {
                if (bg != null) {
                    buf.append("<div style=\"background-color:");
                    colorAsStringToBuilder(bg, buf);
                    buf.append("\">");
                }
                if (fg != null) {
                    buf.append("<font color=\"");
                    colorAsStringToBuilder(fg, buf);
                    buf.append("\">");
                }
            }
            buf.append(bin.getDisplayName());
            if (bg == null && fg == null) {
                buf.append("</div>"); //NOI18N
            } else {
                // Tags close in reverse order of opening, keeping font inside div.
                if (fg != null) {
                    buf.append("</font>");
                }
                if (bg != null) {
                    buf.append("</div>"); //NOI18N
                }
            }
        }
        buf.append("</html>"); //NOI18N
        return buf.toString();
    }

    private void colorAsStringToBuilder(Color col, StringBuilder buf) {
        buf.append("#");  //NOI18N
        // The alpha byte is masked off and leading zeros are padded; for example, RGB 0x0000FF
        // becomes "#0000ff".
        buf.append(String.format("%06x", col.getRGB() & 0xFFFFFF)); //NOI18N
    }

}
