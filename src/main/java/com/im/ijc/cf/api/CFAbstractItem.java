package com.im.ijc.cf.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the conditional formatting entities; holds their property change
 * support.
 */
public abstract class CFAbstractItem {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Public, so that WeakListeners can remove the listener by this name.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Package-private, so only classes of this package can fire property changes through it.
     */
    PropertyChangeSupport getPCS() {
        return pcs;
    }
}
