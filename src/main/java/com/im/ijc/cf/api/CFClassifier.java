package com.im.ijc.cf.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Classifier is a container of ordered list of expression sets and
 * ordered set of bin sets, where also bins inside a bin set are ordered.
 * Classifier is a mutable container.
 *
 * <p>Classifier repolls changes from expression sets and sends one change
 * for each change of the given expression set.</p>
 */
public final class CFClassifier extends CFAbstractItem {

    public static final String PROP_BIN_SETS = "binSets";          //NOI18N
    public static final String PROP_EXPRESSION_SETS = "expressionSets"; //NOI18N
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private final PropertyChangeListener exprSetsPCL;
    private final ChangeListener binSetsChL;
    /**
     * Insertion order is kept, which is the bin set order reported by getBinSets.
     */
    private final Set<CFBinSet> binSets = new LinkedHashSet<CFBinSet>(3);
    /**
     * Each expression set maps to its bin set; the key order is the expression set order.
     */
    private final Map<CFExpressionSet, CFBinSet> expressionSets = new LinkedHashMap<CFExpressionSet, CFBinSet>(5);

    private CFClassifier() {
        // Bin set and expression set events are both forwarded as one ChangeEvent of the
        // classifier.
        binSetsChL = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                changeSupport.fireChange();
            }
        };
        exprSetsPCL = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                changeSupport.fireChange();
            }
        };
    }

    /**
     * Factory method to create a classifier.
     */
    public static CFClassifier createNewClassifier() {
        return new CFClassifier();
    }

    /**
     * Returns a new classifier with copies of the bin sets and their bins
     * under new ids. Expression sets are not copied.
     *
     * @return Clone of the classifier.
     */
    @Override
    public CFClassifier clone() {
        // The copies get new ids, and since expression sets are not copied the clone starts
        // without them.
        CFClassifier copy = CFClassifier.createNewClassifier();
        // first copy bin sets
        for (CFBinSet bs : getBinSets()) {
            copy.addBinSetFromTemplate(bs);
        }
        return copy;
    }

    /**
     * Returns a list of binsets representing the preset order.
     */
    public List<CFBinSet> getBinSets() {
        return new ArrayList<CFBinSet>(binSets);
    }

    /**
     * Add a binset with one default bin.
     *
     * @param displayName Binset name
     */
    public CFBinSet addBinSet(String displayName) {
        return createAndAddBinSet(displayName, RandomGUID.create(), false, true);
    }

    /**
     * Add a copy of existing bin set.
     */
    public CFBinSet addBinSetFromTemplate(CFBinSet template) {
        // Created without a default bin because the template's bins, including any default bin,
        // are copied in order.
        CFBinSet binSet = createAndAddBinSet(template.getDisplayName(), RandomGUID.create(), false, false);
        for (CFBin binTemplate : template.getBins()) {
            binSet.addBin(binTemplate.getDisplayName(), binTemplate.getFormatter());
        }
        return binSet;
    }

    /**
     * Restore still existing binset.
     *
     * @param displayName Binset name
     *
     * @param id The id of the binset - the same as before.
     */
    public CFBinSet restoreBinSet(String displayName, String id) {
        return createAndAddBinSet(displayName, id, true, false);
    }

    /**
     * checkExisting rejects a duplicate id; without it, ids are not checked.
     */
    private CFBinSet createAndAddBinSet(String displayName, String id, boolean checkExisting,
            boolean addDefaultBin) {
        if (checkExisting) {
            for (CFBinSet binSet : binSets) {
                if (binSet.getId().equals(id)) {
                    throw new IllegalStateException("BinSet with id=" + //NOI18N
                            id + " already registered."); //NOI18N
                }
            }
        }
        // The display name may be altered to stay unique among the existing bin sets.
        displayName = CFNamedItem.findAvailableName(binSets, displayName);
        CFBinSet binSet = new CFBinSet(displayName, id, addDefaultBin);
        binSet.addChangeListener(binSetsChL);
        List<CFBinSet> old = getBinSets();
        binSets.add(binSet);
        // The property change is fired before the generic change.
        fireBinSetsPropChange(old);
        changeSupport.fireChange();
        return binSet;
    }

    /**
     * Remove a binset and all expression sets that are associated to this binset.
     *
     * <p>Throws IllegalArgumentException if the bin set is not part of
     * this classifier.</p>
     */
    public void removeBinSet(CFBinSet bs) {
        if (!binSets.contains(bs)) {
            throw new IllegalArgumentException("Classifier doesn't contain bin set " +
                    bs.getDisplayName());
        }
        // The bin set stops forwarding its changes before it is removed.
        bs.removeChangeListener(binSetsChL);
        List<CFBinSet> old = getBinSets();
        binSets.remove(bs);
        // This snapshot is the old list passed to the expression sets event and is also used to
        // detect whether anything was removed.
        List<CFExpressionSet> eSets = getExpressionsSets();
        for (CFExpressionSet es : eSets) {
            if (es.getBinSet().equals(bs)) {
                es.removePropertyChangeListener(exprSetsPCL);
                expressionSets.remove(es);
            }
        }
        fireBinSetsPropChange(old);
        // The expression sets event fires only if at least one dependent expression set was
        // removed.
        if (expressionSets.size() != eSets.size()) {
            fireExpressionSetsPropChange(eSets);
        }
        changeSupport.fireChange();
    }

    /**
     * Find binset for given id.
     */
    public CFBinSet findBinSetById(String id) {
        for (CFBinSet binSet : binSets) {
            if (binSet.getId().equals(id)) {
                return binSet;
            }
        }
        return null;
    }

    private void fireBinSetsPropChange(List<CFBinSet> oldList) {
        List<CFBinSet> newList = getBinSets();
        getPCS().firePropertyChange(CFClassifier.PROP_BIN_SETS, oldList, newList);
    }

    /**
     * Creates and adds new ExpressionSet for the given bin set and field type.
     *
     * @param fieldType Field type
     */
    public CFExpressionSet createExpressionSetFor(CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin) {
        return addExpressionSetImpl(binSet, displayName,
                fieldType, defaultBin, RandomGUID.create(), false);
    }

    /**
     * Restores a still existing expression set. The original id must be kept.
     *
     * @param fieldType Field type
     *
     * @param id Expression set id, check for collision.
     */
    public CFExpressionSet restoreExpressionSet(CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin, String id) {
        return addExpressionSetImpl(binSet, displayName,
                fieldType, defaultBin, id, true);
    }

    private CFExpressionSet addExpressionSetImpl(CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin, String id, boolean checkExisting) {
        if (checkExisting) {
            for (CFExpressionSet exprSet : expressionSets.keySet()) {
                if (exprSet.getId().equals(id)) {
                    throw new IllegalStateException("ExpressionSet with id=" + //NOI18N
                            id + " already registered."); //NOI18N
                }
            }
        }
        // Both this and the duplicate id check run before any state is changed, so a failure
        // leaves the classifier untouched.
        if (!binSets.contains(binSet)) {
            throw new IllegalStateException("Classifier doesn't contain bin set " +
                    binSet.getDisplayName());
        }
        // The display name may be altered to stay unique among the existing expression sets.
        displayName = CFNamedItem.findAvailableName(expressionSets.keySet(), displayName);
        List<CFExpressionSet> old = getExpressionsSets();
        CFExpressionSet expressionSet = new CFExpressionSet(binSet, displayName, fieldType, defaultBin, id);
        expressionSet.addPropertyChangeListener(exprSetsPCL);
        expressionSets.put(expressionSet, binSet);
        fireExpressionSetsPropChange(old);
        changeSupport.fireChange();
        return expressionSet;
    }

    /**
     * Remove ExpressionSet.
     */
    public void removeExpressionSet(CFExpressionSet es) {
        if (!expressionSets.containsKey(es)) {
            throw new IllegalArgumentException("Classifier doesn't contain exprset " +
                    es.getDisplayName());
        }
        List<CFExpressionSet> old = getExpressionsSets();
        es.removePropertyChangeListener(exprSetsPCL);
        expressionSets.remove(es);
        fireExpressionSetsPropChange(old);
        changeSupport.fireChange();
    }

    private void fireExpressionSetsPropChange(List<CFExpressionSet> oldList) {
        List<CFExpressionSet> newList = getExpressionsSets();
        getPCS().firePropertyChange(CFClassifier.PROP_EXPRESSION_SETS, oldList, newList);
    }

    /**
     * Returns a copy of the list of classifier expression sets.
     */
    public List<CFExpressionSet> getExpressionsSets() {
        return new ArrayList<CFExpressionSet>(expressionSets.keySet());
    }

    /**
     * Find exprset for given id.
     */
    public CFExpressionSet findExpressionSetById(String id) {
        for (CFExpressionSet exprSet : expressionSets.keySet()) {
            if (exprSet.getId().equals(id)) {
                return exprSet;
            }
        }
        return null;
    }

    /**
     * Updates the content of this classifier with data from other classifier.
     * All the bin sets and expression sets that are in given classifier are
     * discarded and replaced with one from the source, so if the result
     * should be merge of sources, external merge operation must be done.
     * But it is safe to use in situation when user edits the classifier in GUI
     * and update the original classifier with the edited one.
     */
    public void updateWith(CFClassifier source) {
        // Merging with itself would remove and recreate its own sets while iterating over them.
        if (source == this) {
            return;
        }
        // first let's merge bin sets and then expression sets.
        for (CFBinSet sourceBinSet : source.getBinSets()) {
            String sourceBinSetId = sourceBinSet.getId();
            CFBinSet targetBinSet = findBinSetById(sourceBinSetId);
            if (targetBinSet != null) {
                // An existing bin set with the same id is removed together with its expression
                // sets, then recreated with the source's bins.
                removeBinSet(targetBinSet);
            }
            targetBinSet = createAndAddBinSet(sourceBinSet.getDisplayName(), sourceBinSetId,
                    false, false);
            for (CFBin sourceBin : sourceBinSet.getBins()) {
                // The bins keep their source ids, and with restoreBin false the default bin stays
                // last.
                targetBinSet.addBinImpl(sourceBin.getDisplayName(), sourceBin.getId(),
                        sourceBin.getFormatter(), false);
            }
        }
        for (CFExpressionSet sourceExpressionSet : source.getExpressionsSets()) {
            String sourceExpressionSetId = sourceExpressionSet.getId();
            CFExpressionSet targetExpressionSet =
                    findExpressionSetById(sourceExpressionSetId);
            if (targetExpressionSet != null) {
                removeExpressionSet(targetExpressionSet);
            }
            // We have classifier merged already,
            // now let's find CFBinSet with the same id.
            CFBinSet targetBinSet = findBinSetById(sourceExpressionSet.getBinSet().getId());
            targetExpressionSet = addExpressionSetImpl(
                    targetBinSet,
                    sourceExpressionSet.getDisplayName(),
                    sourceExpressionSet.getFieldType(),
                    targetBinSet.findBinById(sourceExpressionSet.getDefaultBin().getId()), sourceExpressionSetId,
                    false);
            for (CFExpression sourceExpression : sourceExpressionSet.getExpressions()) {
                // The target bin set's own bins, found by id, are passed on.
                targetExpressionSet.addExpression(sourceExpression.getOperator(),
                        sourceExpression.getValues(), targetBinSet.findBinById(sourceExpression.getBin().getId()));
            }
        }
    }

    /**
     * Add a listener that will be fired when data in this classifier changes.
     */
    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    /**
     * Remove a listener that will be fired when data in this classifier changes.
     */
    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

}
