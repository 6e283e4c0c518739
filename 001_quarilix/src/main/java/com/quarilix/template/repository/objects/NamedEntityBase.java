package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.util.NdBaseObject;

/**
 * Common implementation of entity content that has a name and a comment.
 * Both are kept as text content children of the entity node and are read lazily.
 */
public abstract class NamedEntityBase extends AbstractPromContentNode
        implements NdPromNamedContent {
    /**
     * Cached child contents. EMPTY means "not read yet" and is tested by identity, so a null read
     * from the node is cached too and is not read again.
     */
    private NdPromTextContent commentContent;
    private NdPromTextContent nameContent;

    protected NamedEntityBase(
        NdNamedContent contentContainer,
        NdPromEntityNode parent) {
        super(contentContainer, parent);
        initFields();
    }

    // EMPTY marks a content that has not been read from the node yet
    private void initFields() {
        commentContent = PromTextContent.EMPTY;
        nameContent = PromTextContent.EMPTY;
    }

    /**
     * Child names passed to updateNamedContent. The setters pass index 0 for the comment and index
     * 1 for the name.
     */
    protected abstract String[][] allNames();


    /***************************************************************************
     * Get entity comment content.
     *
     * @return      Entity comment content
     *
     * @see         #setCommentContent
     */

    public NdPromTextContent getCommentContent() {
        // Read once on first access. Later changes to the node made without setCommentContent are
        // not seen through this cache.
        if (commentContent == PromTextContent.EMPTY) {
            commentContent =
                PromContentUtils.toTextContent(
                    node().getChildByName("comment"));
        }
        return commentContent;
    }


    /***************************************************************************
     * Get entity name content.
     *
     * @return      Entity name content
     *
     * @see         #setNameContent
     */

    public NdPromTextContent getNameContent() {
        if (nameContent == PromTextContent.EMPTY) {
            nameContent =
                PromContentUtils.toTextContent(
                    node().getChildByName("name"));
        }
        return nameContent;
    }


    /***************************************************************************
     * Set entity comment content.
     *
     * @param   name                Entity comment content.
     *
     * @see     #getComment
     *
     */
    public void setCommentContent(NdPromTextContent name) {
        // Renamed to "comment" so that it is stored under the child name the getter looks up.
        name = PromContentUtils.renameTextContent("comment", name);

        String[][] allNames = allNames();

        // The node is updated before the cache and the event, so listeners already see the new
        // child in the node.
        PromContentUtils.updateNamedContent(node(), name, allNames, 0);

        NdPromTextContent oldComment = commentContent;

        commentContent = name;


        // Fires only on a real change. If the comment was never read, the old value is still
        // EMPTY, so the first set fires with EMPTY as the old value.
        if (!NdBaseObject.areEqual(commentContent, oldComment)) {
            firePropertyModified(
                this,
                this,
                null,
                "comment",
                oldComment,
                commentContent);
        }
    }


    /***************************************************************************
     * Set entity name content.
     *
     * @param   name                Entity name content
     *
     * @see     #getName
     *
     */

    public void setNameContent(NdPromTextContent name) {
        name = PromContentUtils.renameTextContent("name", name);

        String[][] allNames = allNames();

        PromContentUtils.updateNamedContent(node(), name, allNames, 1);


        NdPromTextContent oldName = nameContent;

        nameContent = name;

        if (!NdBaseObject.areEqual(nameContent, oldName)) {
            firePropertyModified(this, this, null, "name", oldName, nameContent);
        }
    }


    /***************************************************************************
     * Get entity comment.
     *
     * @return      Entity comment
     *
     * @see         #setCommentContent
     */

    public String getComment() {
        NdPromTextContent co = getCommentContent();

        try {
            // A missing comment gives null. A generation failure is rethrown unchecked.
            return (co != null) ? co.generate() : null;
        }
        catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }


    /***************************************************************************
     * Get entity name.
     *
     * @return      Entity name
     *
     * @see         #setNameContent
     */

    public String getName() {
        NdPromTextContent n = getNameContent();
        try {
            // Never returns null. A missing name or a failing generate gives "".
            return (n != null) ? n.generate() : "";
        }
        catch (NdRomException e) {
            // ignored, the name is then empty
            return "";
        }
    }


    /***************************************************************************
     * Returns a copy whose cached name and comment contents are reset.
     *
     * @return      Object clone
     */

    protected Object clone() {
        NamedEntityBase clone = (NamedEntityBase)(super.clone());
        // Resets the caches so the clone reads its own node instead of sharing the original's
        // content objects.
        clone.initFields();
        return clone;
    }

}
