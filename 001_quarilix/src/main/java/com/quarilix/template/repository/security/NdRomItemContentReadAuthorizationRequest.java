package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.NdRomItem;

/**
 * A security request representing an item content reading operation.
 */
public class NdRomItemContentReadAuthorizationRequest
    implements NdRomRepositoryAuthorizationRequest
{
    /**
     * The item is held by reference, and its workspace and entry are read only when the base
     * request is built, not at construction.
     */
    private NdRomItem m_item;

    /**
     * Creates an instance of the authorization request.
     *
     * @param item  item to read content of.
     */
    public NdRomItemContentReadAuthorizationRequest(NdRomItem item)
    {
        m_item = item;
    }

    /** {@inheritDoc} */
    public NdRepositoryAuthorizationRequest getBaseRepositoryAuthorizationRequest()
    {
        // A new base request is built on every call. m_item must be non-null by then, and its
        // workspace entry must be an NdRepositoryItem or the cast fails.
        return new NdRepositoryItemContentReadAuthorizationRequest(
            m_item.getWorkspace(),
            (NdRepositoryItem) m_item.getWorkspaceEntry());
    }
}
