package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.NdRomItem;

/**
 * A security request representing an item content writing operation.
 */
public class NdRomItemContentWriteAuthorizationRequest
    implements NdRomRepositoryAuthorizationRequest
{
    /**
     * The item is held by reference and its workspace entry is read only when the base request is
     * built.
     */
    private NdRomItem m_item;
    private String m_content;

    /**
     * Creates an instance of the authorization request.
     *
     * @param item  given item.
     * @param content  content of item.
     */
    public NdRomItemContentWriteAuthorizationRequest(NdRomItem item, String content)
    {
        m_item = item;
        m_content = content;
    }

    /** {@inheritDoc} */
    public NdRepositoryAuthorizationRequest getBaseRepositoryAuthorizationRequest()
    {
        // A new base request is built on every call. m_content becomes the second value of the
        // item content, and the workspace entry must be an NdRepositoryItem or the cast fails.
        return new NdRepositoryItemContentWriteAuthorizationRequest(
            m_item.getWorkspace(),
            (NdRepositoryItem) m_item.getWorkspaceEntry(),
            new NdRepositoryItemContent("", m_content));
    }
}
