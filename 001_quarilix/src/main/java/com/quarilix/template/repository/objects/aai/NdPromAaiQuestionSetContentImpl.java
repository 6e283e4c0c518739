/*
 * Editable question-set entity over a "questionsGroup" tree node, holding a name, a comment stored
 * under the "questionPrompt" child, and an ordered list of questions. Name and comment are read
 * lazily and cached, and questions load into a Vector on first access. Insert and remove change
 * the node and that Vector together. The name and comment setters write to the node first and fire
 * a property-modified event only when the value changes. Clone resets the caches before a
 * CloneVisitor visits the copy.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.ManagedEntityContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class NdPromAaiQuestionSetContentImpl
		extends ManagedEntityContent
		implements NdPromAaiQuestionSetContent, NdPromAaiQuestionSet
{
	/*
	 * Fields
	 */
	// searched names
	private static final String[][] childNames =
    {
        {"name"},
        {"questionPrompt"},
        {"question"}
    };

    /**
     * Cached name and comment; the EMPTY sentinel, compared by reference, marks them as not yet
     * read from the node.
     */
    private NdPromTextContent nameContent2;
    private NdPromTextContent commentContent2;
    /**
     * Question contents in node order, or null until first loaded; positions here match the index
     * given to insertAaiQuestionContentAt.
     */
    private Vector aaiQuestionContents;
	

    // Constructors
    public NdPromAaiQuestionSetContentImpl(NdNamedContent impl, NdPromGroup group)
    {
        super(impl, group);
        clearContents();
    }

    public NdPromAaiQuestionSetContentImpl(NdPromProject project)
    {
        // Starts from an empty "questionsGroup" element with no containing group, then applies
        // management properties from the project.
        this(createQuestionsGroupContent(), null);
        PromContentUtils.applyManagementProperties(this, project);
    }

    private static NdNamedContent createQuestionsGroupContent()
    {
        return new NdNamedContent("questionsGroup");
    }
    /**
     * Resets every cache to its unloaded state; used by the constructor and by clone.
     */
    private void clearContents()
    {
        nameContent2 = PromTextContent.EMPTY;
        commentContent2 = PromTextContent.EMPTY;
        aaiQuestionContents = null;
    }

    // Public methods
    public NdPromTextContent getNameContent()
    {
        if(nameContent2 == PromTextContent.EMPTY)
        {
            nameContent2 = NdPromAaiContentHelper.toTextContent(
                    node().getChildByName("name"));
        }
        return nameContent2;
    }

    public NdPromTextContent getCommentContent()
    {
        if(commentContent2 == PromTextContent.EMPTY)
        {
            // The comment lives under the "questionPrompt" child, matching slot 1 of childNames
            // and the event name used in setCommentContent.
            commentContent2 = NdPromAaiContentHelper.toTextContent(
                    node().getChildByName("questionPrompt"));
        }
        return commentContent2;
    }

    public NdPromAaiQuestionContent[] getAaiQuestionContents()
    {
        if(aaiQuestionContents == null)
            aaiQuestionContents = NdPromAaiContentHelper.loadQuestionContents(node(), this);
        // Returns a fresh array so callers cannot change the cached Vector; with no questions the
        // array is empty, never null.
        NdPromAaiQuestionContent result[] = new NdPromAaiQuestionContent[aaiQuestionContents.size()];
        aaiQuestionContents.copyInto(result);
        return result;
    }

    public void setNameContent(NdPromTextContent nameContent)
    {
        NdPromTextContent renamedContent = NdPromAaiContentHelper.renameTextContent("name", nameContent);
        NdPromAaiContentHelper.updateNamedContent(node(), renamedContent, allNames(), 0);
        // If the name was never read, oldContent is still the EMPTY sentinel, so the change check
        // compares against that rather than against the node's earlier value.
        NdPromTextContent oldContent = nameContent2;
        nameContent2 = renamedContent;
        syncIdeName(nameContent2);
        // NdBaseObject.areEqual suppresses the event when the new content equals the old.
        if(!NdBaseObject.areEqual(nameContent2, oldContent))
            firePropertyModified(this, this, null, "name", oldContent, nameContent2);
    }

    public void setCommentContent(NdPromTextContent commentContent)
    {
        NdPromTextContent renamedContent = NdPromAaiContentHelper.renameTextContent("questionPrompt", commentContent);
        NdPromAaiContentHelper.updateNamedContent(node(), renamedContent, allNames(), 1);
        NdPromTextContent oldContent = commentContent2;
        commentContent2 = renamedContent;
        if(!NdBaseObject.areEqual(commentContent2, oldContent))
            firePropertyModified(this, this, null, "questionPrompt", oldContent, commentContent2);
    }

    public void insertAaiQuestionContentAt(NdPromAaiQuestionContent aaiQuestionContent, int index)
    {
        // Loading first keeps the Vector aligned with the node, so both receive the insert at the
        // same index; an index larger than the Vector's size makes insertElementAt throw
        // ArrayIndexOutOfBoundsException.
        if(aaiQuestionContents == null)
            aaiQuestionContents = NdPromAaiContentHelper.loadQuestionContents(node(), this);
        NdPromAaiContentHelper.insertContent(node(), aaiQuestionContent, childNames, 2, index);
        aaiQuestionContents.insertElementAt(aaiQuestionContent, index);
        adoptChild(aaiQuestionContent);
    }

    public void removeAaiQuestionContent(NdPromAaiQuestionContent aaiQuestionContent)
    {
        if(aaiQuestionContents == null)
            aaiQuestionContents = NdPromAaiContentHelper.loadQuestionContents(node(), this);
        NdPromAaiContentHelper.removeContent(node(), aaiQuestionContent);
        // Drops the first equal entry, and does nothing if the content is absent.
        aaiQuestionContents.removeElement(aaiQuestionContent);
        releaseChild(aaiQuestionContent);
    }

    public NdPromAaiQuestion[] getAaiQuestions()
    {
        return NdPromAaiContentHelper.toQuestions(getAaiQuestionContents());
    }

    public NdPromGroupContent getContainingGroupContent()
    {
        NdPromEntityNode parent = getParent();
        // Returns null for a null parent or for one that is not group content, since instanceof is
        // false for null.
        if(!(parent instanceof NdPromGroupContent))
            return null;
        else
            return (NdPromGroupContent)parent;
    }

    public NdPromGroup getContainingGroup()
    {
        NdPromGroupContent groupContent = getContainingGroupContent();
        return (NdPromGroup)groupContent;
    }

    public NdPromSrlProjectItems getContainingSrlProjectItems()
    {
        NdPromGroup group = getContainingGroup();
        // The cast passes null through, but throws ClassCastException for a group that is not also
        // NdPromSrlProjectItems.
        return (NdPromSrlProjectItems)group;
    }

    public NdPromEntityNode[] getChildren()
    {
        // Questions are the children; for example, an empty set yields an empty array because
        // toQuestions copies a zero-length array.
        return getAaiQuestions();
    }


    // Overriden methods
    public int getType()
    {
        return 33;
    }

    /**
     * The name and comment setters pass this table, so slots 0 and 1 address "name" and
     * "questionPrompt".
     */
    protected String[][] allNames()
	{
        return childNames;
    }
	
	
	public Object clone()
	{
        NdPromAaiQuestionSetContentImpl clonedObject =
            (NdPromAaiQuestionSetContentImpl)super.clone();
        // Clearing stops the copy from super.clone() keeping this object's cached text and
        // question Vector. A CloneVisitor built from this original then visits the copy, and its
        // checked NdRomException is wrapped because clone declares none.
        clonedObject.clearContents();
        try
        {
            clonedObject.accept(new CloneVisitor(this));
        }
        catch(NdRomException e)
        {
            throw new NdRomRuntimeException(e);
        }
        return clonedObject;
    }

	public void accept(NdPromEntityContentVisitor visitor)
	    throws NdRomException
    {
        visitor.visit(this);
    }
}
