package com.quarilix.rma;

/**
 * Contains some common functionality for implementations of NdRmaClipboardObject.
 * 
 * @see com.quarilix.rma.NdRmaClipboardObject
 */
public abstract class AbstractClipboardObject implements NdRmaClipboardObject, Cloneable {
    /**
     * Set once by setContentIsFromCut and never cleared here; the shallow copy in clone carries it
     * over to the clone.
     */
    private boolean contentFromCut;

    /**
     * @see com.quarilix.rma.NdRmaClipboardObject#setContentIsFromCut()
     */
    public void setContentIsFromCut() {
        contentFromCut = true;
    }

    /**
     * @see com.quarilix.rma.NdRmaClipboardObject#isContentFromCut()
     */
    public boolean isContentFromCut() {
        return contentFromCut;
    }

    /**
     * Clone the object. If clone is not supported then throw a RuntimeException as
     * this is an internal error.
     */
    protected Object clone() {
        NdRmaClipboardObject result = null;

        synchronized (this) {
            try {
                result = (NdRmaClipboardObject) super.clone();
            }
            catch (CloneNotSupportedException e) {
                // Unreachable while this class implements Cloneable, since subclasses inherit it;
                // the catch is needed because super.clone declares the checked exception.
                throw new RuntimeException(NdStrings.formatOne("CouldNotClone", getClass().getName()));
            }
        }

        return result;
    }
}
