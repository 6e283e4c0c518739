/*
 * Inputs and settings for one patch run: the diff query context, the difference to apply and the
 * session that collects errors. It also holds the display mode, the right-to-left, autosave and
 * optimistic-editing flags, and a restored item.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

public interface NdPromPatchContext
{
    /**
     * Values accepted by setDisplayMode and returned by getDisplayMode.
     */
    public final static int DISPLAY_MODE_STANDARD = 0;
    public final static int DISPLAY_MODE_BLAZE_UI = 1;

    NdPromDiffQueryContext getDiffQueryContext();

    NdPromDiffQueryDifference getDifference();

    NdPromPatchSession getPatchSession();

    int getDisplayMode();

    void  setDisplayMode(int displayMode);

    boolean isRightToLeft();

    /**
     * Takes no argument, so through this interface the right-to-left flag can only be turned on,
     * never cleared.
     */
    void setRightToLeft();

    boolean isAutosave();

    void setAutosave(boolean autosave);

    /**
     * Sets flag that indicates optimistic editing.
     *
     * @param editing the flag
     * @see #getRestoredItem()
     */
    void setOptimisticEditing(boolean editing);

    boolean isOptimisticEditing();

    NdRomItem getRestoredItem();

    void setRestoredItem(NdRomItem item);
}
