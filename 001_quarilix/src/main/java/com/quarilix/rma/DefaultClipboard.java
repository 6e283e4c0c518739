package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The default RMA clipboard object.
 * 
 * @see com.quarilix.rma.NdRmaClipboard
 */
public class DefaultClipboard implements NdRmaClipboard {
    private ClipboardContent content; // null if no content.

    /**
     * Construct the clipboard.
     */
    public DefaultClipboard() {
        resetContent();
    }

    /**
     * Reset the content to the default.
     */
    private void resetContent() {
        content = null; // Reset to 'no content'.
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#hasContent()
     */
    public boolean hasContent() {
        return (content != null);
    }

    /**
     * @exception NdRMAException if the objects are not valid.
     * @see com.quarilix.rma.NdRmaClipboard#addContent(com.quarilix.rma.NdRmaClipboardObject[])
     */
    public void addContent(NdRmaClipboardObject[] objects) throws NdRMAException {
        // Replaces any earlier content. If ClipboardContent throws, the assignment does not happen
        // and the previous content stays.
        content = new ClipboardContent(objects);
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#getContent()
     */
    public NdRmaClipboardObject[] getContent() {
        NdRmaClipboardObject[] result;

        if (!hasContent()) {
            // An empty array rather than null when there is nothing to paste.
            result = new NdRmaClipboardObject[0];
        }
        else {
            // Copied content yields fresh clones on every call, so it can be pasted repeatedly.
            // Cut content hands out the stored instances themselves.
            result = content.getObjects();

            // If the content was a cut, then the clipboard becomes free.
            if (content.isFromCut()) {
                // Cut content can be read once. The clipboard is emptied here, so a second
                // getContent returns an empty array.
                clearContent();
            }
        }

        return (result);
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#getTemplateForContent()
     */
    public NdTemplate getTemplateForContent() {
        if (!hasContent()) return null;

        return content.getTemplate();
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#isContentFromCut()
     */
    public boolean isContentFromCut() {
        if (!hasContent()) return false;

        return content.isFromCut();
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#canPasteContentToTarget(com.quarilix.rma.NdRmaPasteTarget)
     */
    public boolean canPasteContentToTarget(NdRmaPasteTarget target) {
        if (!hasContent() || target == null) return false;

        return content.canPasteTo(target);
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#removeContent(com.quarilix.rma.NdRmaClipboardObject)
     */
    public void removeContent(NdRmaClipboardObject aSourceObject) {
        // Only cut content is trimmed; copied content is left as is. Once the last object is gone
        // the clipboard reports no content, which keeps ClipboardContent non-empty while it is
        // held.
        if (isContentFromCut()) {
            content.removeObject(aSourceObject);

            if (!content.hasObjects()) {
                resetContent();
            }
        }
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboard#clearContent()
     */
    public void clearContent() {
        resetContent();
    }

    /**
     * Holds the clipboard content.
     */
    private class ClipboardContent {
        // A vector of NdRmaClipboardObject.
        private Vector objects;
        private NdTemplate template;
        private boolean fromCut;

        /**
         * Construct from a set of objects. This is done by simply adding each to the collection.
         * 
         * @param someObjects the objects - must not be empty.
         * @exception NdRMAException if the parameters are not valid.
         */
        ClipboardContent(NdRmaClipboardObject[] someObjects) throws NdRMAException {
            // Validation also sets fromCut from the first object, so it must run before anything
            // reads isFromCut.
            if (!isValidContent(someObjects)) {
                throw new NdRMAException(NdStrings.getString("InvalidClipboardContent"));
            }

            // Convert the array to a Vector.
            Vector aVector = new Vector();
            for (int i = 0; i < someObjects.length; i++) {
                aVector.addElement(someObjects[i]);
            }

            // Set each part.
            setObjects(aVector);
            // The first object's template stands for the whole set; isValidContent checked the
            // others against it.
            setTemplate(someObjects[0]);
        }

        public boolean hasObjects() {
            return (objects.size() != 0);
        }

        public NdRmaClipboardObject[] getObjects() {
            NdRmaClipboardObject[] result;

            // If the data is from a copy, then we must return copies.
            synchronized (this) {
                Vector theObjects = new Vector();

                if (isFromCut()) {
                    // Cut content returns the stored instances, so the caller and this Vector
                    // share them.
                    theObjects = objects;
                }
                else {
                    theObjects = copyObjects(objects);
                }

                result = new NdRmaClipboardObject[theObjects.size()];
                theObjects.copyInto(result);
            }

            return (result);
        }

        public NdTemplate getTemplate() {
            return (template);
        }

        public boolean isFromCut() {
            return (fromCut);
        }

        public void removeObject(NdRmaClipboardObject sourceObject) {
            synchronized (this) {
                // Matches by isContentEqual, not identity, because the stored objects are clones
                // of the ones the caller holds. Only the first match is removed.
                int index = indexOfObject(sourceObject);

                if (index == -1) {
                    return;
                }

                objects.removeElementAt(index);
            }
        }

        private int indexOfObject(NdRmaClipboardObject sourceObject) {
            int result = -1;
            int index = 0;

            Enumeration e = objects.elements();

            while (e.hasMoreElements()) {
                if (((NdRmaClipboardObject) e.nextElement()).isContentEqual(sourceObject)) {
                    result = index;
                    break;
                }

                index++;
            }

            return (result);
        }

        public boolean canPasteTo(NdRmaPasteTarget target) {
            // Check individual objects.
            Enumeration e = objects.elements();
            while (e.hasMoreElements()) {
                NdRmaClipboardObject next = (NdRmaClipboardObject) e.nextElement();

                // Every object must accept the target; one failure rejects the whole paste.
                if (!next.canPasteToTarget(getTemplate(), target)) {
                    return (false);
                }
                if (!isPasteAllowedForValue (target, next)) {
                    return (false);
                }
            }

            // Check the paste container.
            return canAddToContainer(target, ((NdRmaClipboardObject) objects.elementAt(0)).getClipboardObjectContainer(), objects.size());
        }
        
        /**
         * This checks to see if the paste target already contains some value.
         * A single selected element in a list cannot contain the same value multiple times.
         */
        private boolean isPasteAllowedForValue (NdRmaPasteTarget target, NdRmaClipboardObject next) {
            // The casts assume the paste target is an NdAbstractInstanceNode; any other
            // implementation throws ClassCastException here.
            NdAbstractInstanceNode theTarget = (NdAbstractInstanceNode) target;
            if (theTarget.isValued()) {
                NdInstantiationElement targetElem = (NdInstantiationElement) theTarget.getInstantantiationElement();
                // The list that would receive the value is the parent of the target's element.
                targetElem = targetElem.getParent();
                if (next instanceof NdInstanceNodeImpl) {
                    NdInstanceNodeImpl impl = (NdInstanceNodeImpl)next;
                    String value = impl.getValue();
                    if (targetElem != null && targetElem.isList()) {
                        NdInstantiationList list = (NdInstantiationList) targetElem;
                        if (list.isSelection()) {
                            // In a selection list a value may appear only once, so the paste is
                            // refused if any element already holds it.
                            if (list.getElementsContainingValue(value).length > 0) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }
        
        /**
         * Checks whether the target's paste container can take the given number of objects.
         * Cut content pasted back into its own container is always allowed.
         */
        private boolean canAddToContainer(NdRmaPasteTarget target, NdRmaClipboardObjectContainer fromContainer, int count) {
            // With no container there is nowhere to paste.
            NdRmaPasteTargetContainer container = target.getPasteTargetContainer();

            if (container == null) {
                return (false);
            }

            // Moving cut content back into the container it came from adds no net elements, so the
            // capacity check is skipped.
            if (this.isFromCut() && container.isContentEqual(fromContainer)) {
                return (true);
            }

            return container.canAddCount(count);
        }

        private void setObjects(Vector theObjects) {
            // The objects may be a copy, if so, copy them all (in case they were 'from cut').
            objects = copyObjects(theObjects);
        }

        private void setTemplate(NdRmaClipboardObject someObject) {
            template = someObject.getClipboardObjectTemplate();
        }

        private boolean isValidContent(NdRmaClipboardObject[] theObjects) {
            // Should be some objects.
            if (theObjects == null || theObjects.length == 0) {
                return false;
            }

            fromCut = theObjects[0].isContentFromCut();

            // All objects should match.
            NdTemplate theTemplate = theObjects[0].getClipboardObjectTemplate();

            // There is no point in checking the first object - assume that it's valid.

            // Only one object?
            if (theObjects.length == 1) return true;

            for (int i = 1; i < theObjects.length; i++) {
                // Every object must share the first one's cut or copy state and be pasteable where
                // the first object sits. The first object is cast to NdRmaPasteTarget, so it must
                // implement that interface.
                if (!(isFromCut() == theObjects[i].isContentFromCut()) || !theObjects[i].canPasteToTarget(theTemplate, (NdRmaPasteTarget) theObjects[0])) {
                    return false;
                }
            }

            // Everything is fine.
            return true;
        }

        /**
         * Copy all of the provided clipboard objects. This will return a new
         * vector.
         * 
         * @param theOriginals the originals.
         * @return a new vector containing clones of the originals.
         */
        private Vector copyObjects(Vector theOriginals) {
            Vector result = new Vector();
            Enumeration i = theOriginals.elements();

            while (i.hasMoreElements()) {
                NdRmaClipboardObject next = (NdRmaClipboardObject) (i.nextElement());
                // Every element must extend AbstractClipboardObject. Its protected clone is
                // reachable because this class is in the same package.
                result.addElement(((AbstractClipboardObject) next).clone());
            }

            return (result);
        }
    }
}
