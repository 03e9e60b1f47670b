package com.im.ijc.cf.api;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An entity in the conditional formatting hierarchy that has a display name
 * and some business ID (getId()).
 */
public abstract class CFNamedItem extends CFAbstractItem {

    public final static String PROP_DISPLAY_NAME = "displayName";   // NOI18N
    private String displayName;
    private final String id;



    CFNamedItem(String displayName, String id) {
        this.displayName = Preconditions.checkNotNull(displayName, "Name cannot be null");   // NOI18N
        this.id = Preconditions.checkNotNull(id, "id cannot be null");  // NOI18N
    }



    public String getDisplayName() {
        return displayName;
    }



    public void setDisplayName(String displayName) {
        String old = this.displayName;
        // Fires only on a real change, and after the field is set, so listeners calling
        // getDisplayName() see the new value.
        if (old == null || !old.equals(displayName)) {
            this.displayName = displayName;
            getPCS().firePropertyChange(PROP_DISPLAY_NAME, old, displayName);
        }
    }



    public final String getId() {
        return id;
    }



    /**
     * Returns a name that equals to the passed {@code name} described as
     * a user selectable name for a new object or an object that was renamed.
     * If a collection of objects that already use the passed name
     * contains an object, the passed name is altered, so that the modified
     * (i.e. final) name is not used.
     * </p>
     * @param col A collection of objects that use their display name and
     * that should be examined for the existence of this name.
     * @param baseName A proposed name that is to be used.
     * @return A name that is not used by any of the items passed in {@code col}.
     */
    static String findAvailableName(Collection<? extends CFNamedItem> col, String baseName) {

        Set<String> usedNames = new HashSet<>(5);
        for (CFNamedItem item : col) {
            usedNames.add(item.getDisplayName());
        }

        String name = baseName;
        // Ends because each pass raises the trailing number. With an empty collection the base
        // name is returned unchanged.
        while (usedNames.contains(name)) {
            name = getNameWithNextNumber(name, ' ', 100);
        }
        return name;
    }



    /**
     * Bumps a trailing number, or appends one after the separator: "Rule 3" becomes "Rule 4" and
     * "Rule" becomes "Rule 2". The front part is shortened so the result never exceeds maxLength.
     */
    private static String getNameWithNextNumber(String name, char numberSeparator, int maxLength) {

        int indexToCut = -1;
        int usedNumber = 1;
        // Grows the suffix leftwards while it still parses as an int. The loop stops before index
        // 1, so the first character is never taken as the number.
        for (int i=name.length()-1; i>0; i--) {

            String number = name.substring(i);
            try {
                usedNumber = Integer.parseInt(number);
                indexToCut = i;
                continue;
            }
            catch (NumberFormatException exc) {
            }

            // Integer.parseInt rejects a leading space, so the separator ends the scan and is cut
            // off together with the digits.
            if (name.charAt(i) == numberSeparator) {
                indexToCut = i;
            }
            break;
        }
        usedNumber++;

        String extension = Character.valueOf(numberSeparator).toString() + usedNumber;
        if (indexToCut != -1) {
            name = name.substring(0, indexToCut);
        }

        int len = name.length() + extension.length();
        if (len > maxLength) {
            name = name.substring(0, maxLength - extension.length());
        }

        return name + extension;
    }



    /**
     * Equality depends only on the id and the exact class, so renaming never changes equality or
     * the hash code.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final CFNamedItem other = (CFNamedItem)obj;
        return Objects.equal(this.id, other.id);
    }



    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
