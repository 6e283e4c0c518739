/*
 * Base for filters that decide inclusion from an item's repository version history, with
 * subclasses supplying the test in performHistoryTest. Entity and entity-content checks are
 * reduced to the owning item, which is then tested through isPromItemIncluded.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public abstract class NdPromAbstractVersionHistoryFilter implements NdPromItemFilter, NdPromEntityFilter,
                                                                    NdPromEntityContentFilter
{
    protected abstract boolean performHistoryTest(NdRepositoryVersionHistory history) throws NdRomException;

    protected abstract boolean expectedValueIsValid();

    /**
     * Content that is not itself an NdPromEntity is always excluded, and an entity is judged by
     * its item.
     */
    public boolean isEntityContentIncluded(NdPromEntityContent entityContent) throws NdRomException {
        boolean included = false;
        if (entityContent instanceof NdPromEntity) {
            NdPromEntity entity = (NdPromEntity)entityContent;
            included = isPromItemIncluded(entity.getItem());
        }
        return included;
    }

    public boolean isEntityIncluded(NdPromEntity promEntity) throws NdRomException {
        return isPromItemIncluded(promEntity.getItem());
    }

    /**
     * The history is fetched through the parent directory with a one-entry set holding just this
     * item. A null item, an empty result, a null first row or a row with no histories gives false;
     * otherwise only the first history, histories[0][0], is tested.
     */
    public boolean isPromItemIncluded(NdPromItem promItem) throws NdRomException {
        boolean included = false;
        if (promItem != null) {
            NdRomDirectory directory = promItem.getParentDirectory();
            NdRepositoryVersionHistory[][] histories =
                    directory.getHistories(new NdRomExplicitEntrySet(directory, false,
                                                                     new NdRomEntry[] { promItem }));
            if (histories.length > 0 && histories[0] != null && histories[0].length > 0) {
                // Test the first history of the item
                included = performHistoryTest(histories[0][0]);
            }
        }
        return included;
    }
}
