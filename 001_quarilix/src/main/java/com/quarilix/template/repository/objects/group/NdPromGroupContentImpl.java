package com.quarilix.template.repository.objects.group;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.objects.NdPromContentDetachVisitor;
import com.quarilix.template.repository.objects.NdPromContentAttachVisitor;
import com.quarilix.template.repository.objects.FixableObject;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * Default NdPromGroupContent implementation.
 */

public class NdPromGroupContentImpl extends FixableObject
        implements NdPromGroupContent, NdPromGroup, NdPromSrlProjectItems
{
  /** Containing project. */
  private NdPromProject project;

  /** Our owner. */
  private Object owner;

  /**
   * The aggregate group item contents; computed lazily.
   * NOTE: This also needs to be reinitialized by the clone method.
   */
  private Vector groupItemContents;

  /**
   * The comment content object; PromTextContent.EMPTY until computed.
   * NOTE: This also needs to be reinitialized by the clone method.
   */
  private NdPromTextContent commentContent;

  /**
   * The name content object; PromTextContent.EMPTY until computed.
   * NOTE: This also needs to be reinitialized by the clone method.
   */
  private NdPromTextContent nameContent;

  /**
   * Creates a group content object for existing content sections.
   * @param   contentSections   The repository top-level content sections.
   * @param   project           The containing project.
   */
  public NdPromGroupContentImpl(
          NdContentSection[] contentSections,
          NdPromProject project)
  {
    super(contentSections, null);
    resetFields();
    this.project = project;
  }

  /**
   * Creates a new, empty group content object.
   * No content sections are created at this time; they will be created and
   * added to this object when the first group item is added.
   * @param   project     The containing project.
   */
  public NdPromGroupContentImpl(NdPromProject project)
  {
    super(new NdContentSection[0], null);
    resetFields();
    this.project = project;
  }

  /**
   * Resets this object's fields to their initial state.
   */
  private void resetFields()
  {
    commentContent = PromTextContent.EMPTY;
    nameContent = PromTextContent.EMPTY;
    groupItemContents = null;
    owner = null;
  }

  /**
   * Returns the top-level content sections that
   * are properties of this object.
   * @return        The content sections.
   */
  private NdContentSection[] getContentSections()
  {
    NdContentContainer containers[] = getContentContainers();
    NdContentSection[] sections = new NdContentSection[containers.length];
    // Every container of this object must be an NdContentSection; any other container type makes
    // arraycopy throw ArrayStoreException.
    System.arraycopy(containers, 0, sections, 0, containers.length);
    return sections;
  }

  /**
   * Returns the content section specified by name.
   * @param   name      The name of the content section.
   * @return            The content section with the specified name,
   *                    otherwise null if the content section does not exist.
   */
  private NdContentSection findContentSection(String name)
  {
    NdContentSection result = null;
    NdContentContainer[] containers = getContentContainers();
    for (int i = 0; i < containers.length; i++)
    {
      NdContentSection section = (NdContentSection) containers[i];
      // name must not be null. The first section with a matching name wins; null is returned when
      // none matches.
      if (name.equals(section.getSectionName()))
      {
        result = section;
        break;
      }
    }
    return result;
  }

  /**
   * Creates a new content section with the specified name, adds it to the
   * containing template if any, and adds it to this object.
   * @param   name                    The name of the content section.
   * @return                          The new content section.
   */
  private NdContentSection createContentSection(String name)
  {
    NdContentSection result = new NdContentSection(name);
    NdPromTemplate template = getContainingTemplate();
    if (template != null)
    {
      // The section is registered with the template before this object, so both hold it before any
      // element is inserted.
      template.addContentSection(result);
    }
    addContainer(result);
    return result;
  }

  /**
   * Set the containing template.
   *
   * @param   template
   */
  public void setContainingTemplate(NdPromTemplate template)
  {
    this.owner = template;
  }

  /**
   * Get the containing template.
   *
   * @return  The template; may return null.
   */
  protected NdPromTemplate getContainingTemplate()
  {
    // owner holds either a template or an instance, whichever setter ran last; each getter returns
    // null for the other kind.
    return owner instanceof NdPromTemplate ? (NdPromTemplate) owner : null;
  }

  /**
   * Set the resolving instance.
   * @param   instance
   */
  public void setResolvingInstance(NdPromInstance instance)
  {
    owner = instance;
  }

  /**
   * Get the resolving instance.
   *
   * @return  The resolving instance; may return null.
   */
  protected NdPromInstance getResolvingInstance()
  {
    return owner instanceof NdPromInstance ? (NdPromInstance) owner : null;
  }

  /**
   * Gets the item that contains this group content;
   * this uses the item of the owner set through
   * setContainingTemplate or setResolvingInstance if any; otherwise,
   * delegates to the superclass implementation.
   * @return    The containing item.
   */
  public NdPromItem getContainingItem()
  {
    // Any non-null owner is cast to NdPromItemContent here. The superclass answer is used when
    // there is no owner or the owner has no item.
    return owner != null && ((NdPromItemContent) owner).getItem() != null 
      ? ((NdPromItemContent) owner).getItem()
      : super.getContainingItem();
  }

  /**
   * Get the containing project object.
   */
  NdPromProject getProject()
  {
    return project;
  }

/* ------------------------------------------
          NdPromGroupContent methods
 ------------------------------------------ */

  /**
   * Returns the comment content associated with this group object.
   * @return            The comment content; may be null.
   */
  public NdPromTextContent getCommentContent()
  {
    // PromTextContent.EMPTY marks "not yet computed". A null result is cached as well, so once the
    // template has no comment it is not looked up again until resetFields or setCommentContent
    // runs.
    if (commentContent == PromTextContent.EMPTY)
    {
      String comment = null;
      NdPromTemplate template = getContainingTemplate();
      if (template != null)
      {
        comment = template.getComment();
      }
      commentContent = (comment != null) ?
        NdPromTextContentFactory.newTextContent(comment) : null;
    }
    return commentContent;
  }

  /**
   * Returns the name content associated with this group object.
   * @return            The name content; may be null.
   */
  public NdPromTextContent getNameContent()
  {
    // Same sentinel rule as for the comment: a missing IDE name is cached as null and is not
    // recomputed on later calls.
    if (nameContent == PromTextContent.EMPTY)
    {
      String ideName = null;
      NdPromTemplate template = getContainingTemplate();
      if (template != null)
      {
        ideName = template.getIdeName();
      }
      nameContent = (ideName != null) ?
        NdPromTextContentFactory.newTextContent(ideName) : null;
    }
    return nameContent;
  }

  /**
   * Returns the list of group item contents in this group object,
   * or an empty array there are no groups items.
   * @return           The contained group item contents.
   */
  public NdPromGroupItemContent[] getGroupItemContents()
  {
    if (groupItemContents == null)
    {
      // Built once from the current sections, then kept in step by insert and remove. The returned
      // array is a fresh copy, so callers cannot change the cached list through it.
      groupItemContents = NdPromGroupContentUtil.collectGroupItemContents(getContentSections(), this, project);
    }
    NdPromGroupItemContent[] result = new NdPromGroupItemContent[groupItemContents.size()];
    groupItemContents.copyInto(result);
    return result;
  }

  /**
   * Sets the group comment to the specified content.
   * For a fixed top-level template the comment is generated into the template;
   * a runtime exception is thrown if the content cannot be generated.
   *
   * @param   content
   */
  public void setCommentContent(NdPromTextContent content)
  {
    commentContent = content;
    NdPromTemplate template = getContainingTemplate();
    // getParent here always returns null, so the comment is written whenever the owner is a fixed
    // template. Generation failure becomes an unchecked NdRomRuntimeException after commentContent
    // has already been replaced.
    if (template != null && template.isFixed() && getParent() == null)
    {
      try
      {
        template.setComment(commentContent != null ? commentContent.generate() : null);
      }
      catch (NdRomException e)
      {
        throw new NdRomRuntimeException(NdStrings.getString("DynamicContentNotExpected"), e);
      }
    }
  }

  /**
   * Sets the group name to the specified content.
   * For a fixed top-level template the name is generated into the template;
   * a runtime exception is thrown if the content cannot be generated.
   *
   * @param   content
   */
  public void setNameContent(NdPromTextContent content)
  {
    nameContent = content;
    NdPromTemplate template = getContainingTemplate();
    // As for the comment: the name reaches a fixed owning template, and commentContent-style
    // replacement of nameContent happens before any generation failure is thrown.
    if (template != null && template.isFixed() && getParent() == null)
    {
      try
      {
        template.setIdeName(nameContent != null ? nameContent.generate() : null);
      }
      catch (NdRomException e)
      {
        throw new NdRomRuntimeException(NdStrings.getString("DynamicContentNotExpected"), e);
      }
    }
  }

  /**
   * Inserts the specified group item content into this group object.
   * The group item content is added at the specified index
   * in the list of group item contents maintained by this object.
   * @param content       The group item content to insert; must not be null.
   * @param index         The index at which to insert the group item content.
   */
  public void insertGroupItemContentAt(NdPromGroupItemContent content, int index)
  {
    // Compute the list of group items now, so that the insertion below
    // updates it instead of leaving it to be recomputed later.
    if (groupItemContents == null)
    {
      // countElementsBefore reads groupItemContents, so the list must exist before any position is
      // computed. index must lie between 0 and the current item count.
      groupItemContents = NdPromGroupContentUtil.collectGroupItemContents(getContentSections(), this, project);
    }

    if (content instanceof NdPromGroupItemContentPlaceholder)
    {
      // A placeholder has one element per resource provider section.
      NdPromGroupItemContentPlaceholder plGic = (NdPromGroupItemContentPlaceholder) content;
      plGic.setContainingGroupContent(this);
      String[] resourceProviderSectionNames = NdContentSection.getResourceProviderSectionNames();
      for (int i = 0; i < resourceProviderSectionNames.length; i++)
      {
        NdContentSection section = findContentSection(resourceProviderSectionNames[i]);
        if (section == null)
        {
          // Create the section if it does not exist yet.
          section = createContentSection(resourceProviderSectionNames[i]);
        }

        NdPlaceholder placeholder = plGic.getPlaceholder(resourceProviderSectionNames[i]);
        // In the "aai" section the placeholder is always appended at the end instead of being
        // positioned by index.
        if (resourceProviderSectionNames[i].equals("aai"))
        {
          section.addElement(placeholder);
        }
        else
        {
          // The position is the number of earlier items that have content in this section. A
          // section created just above is empty, so the element then lands at its start or end.
          insertAtNamedPosition(section, placeholder, countElementsBefore(resourceProviderSectionNames[i], index));
        }
      }
    }
    else
    {
      // Find the correct section for the group item content.
      NdPromEntityContent entity = (NdPromEntityContent) content;

      String sectionName = getEntitySectionName(entity);
      NdContentSection section = findContentSection(sectionName);
      // The count depends only on the item list, so it can be taken before the section is created.
      int insertIndex = countElementsBefore(sectionName, index);

      if (section == null)
      {
        // Create the section if it does not exist yet.
        section = createContentSection(sectionName);
      }

      // Insert the entity content in either the section
      // or the interface node for AAI elements.
      NdContentContainer container = entity.getContentContainer();
      if (sectionName.equals("aai"))
      {
        // AAI entities sit under a single "interface" node of the section, created on first use.
        // insertIndex positions the entity among that node's children.
        NdNamedContent interfaceNode = section.getChildByName("interface");
        if (interfaceNode == null)
        {
          interfaceNode = new NdNamedContent("interface");
          section.addElement(interfaceNode);
        }
        insertAtNamedPosition(interfaceNode, container, insertIndex);
      }
      else
      {
        insertAtNamedPosition(section, container, insertIndex);
      }

      try
      {
        // Attach runs only after the container is in place. A failure leaves the container
        // inserted and is rethrown unchecked.
        entity.accept(new NdPromContentAttachVisitor());
      }
      catch (NdRomException e)
      {
        throw new NdRomRuntimeException(e);
      }
    }

    // Add the group item content at the specified index
    // in the list of group item contents maintained by this object.
    this.groupItemContents.insertElementAt(content, index);

    adoptChild(content);
  }

  /**
   * Counts the group item contents before the specified group item content index
   * that have content in the specified content section.
   * @param sectionName       The name of the content section to be counted.
   * @param index             The group item content index.
   * @return                  The number of group item contents before the specified
   *                          index that belong to the specified section.
   */
  private int countElementsBefore(String sectionName, int index)
  {
    int result = 0;

    // Tally up each corresponding group item.
    for (int i = 0; i < index; i++)
    {
      // Only entries before index are read. Example: with items [entity in "srl", placeholder,
      // entity in "jcp"] and index 3, "srl" gives 2, "jcp" gives 2 and "aai" gives 0.
      NdPromGroupItemContent content = (NdPromGroupItemContent) this.groupItemContents.elementAt(i);
      if (content instanceof NdPromEntityContent)
      {
        if (sectionName.equals(getEntitySectionName((NdPromEntityContent) content)))
        {
          result++;
        }
      }
      else
      {
        if (!sectionName.equals("aai"))
        {
          // Placeholders are counted in every section except the AAI section.
          result++;
        }
      }
    }

    return result;
  }

  /**
   * Returns the name of the section where the given entity content is located.
   * @param content        The entity content.
   * @return               The section name.
   */
  private String getEntitySectionName(NdPromEntityContent content)
  {
    return NdPromProjectUtil.lookupEntityConfig(project, content).getSectionName();
  }

  /**
   * Inserts a specified content element into a content container after the
   * given number of named content or placeholder elements.
   *
   * @param container          the target content container
   * @param element            the target element
   * @param pos                the number of named content or placeholder elements to skip
   */
  private void insertAtNamedPosition(NdContentContainer container, NdContentElement element, int pos)
  {
    int nCount = 0;
    int i;
    // Only named content and placeholders are counted; text and other elements between them are
    // stepped over. Example: in [text, A, text, B] with pos 1 the loop stops at 2, so the element
    // goes right after A. pos 0 inserts at index 0, and a pos larger than the named count appends
    // at the end.
    for (i = 0; i < container.getElementCount() && nCount < pos; i++)
    {
      NdContentElement targetElement = container.getElementAt(i);
      if (targetElement.isNamedContent() || targetElement.isPlaceholder())
      {
        nCount++;
      }
    }

    container.insertElementAt(element, i);
  }

  /**
   * Removes the specified group item content from this group object.
   * @param content       The group item content to remove; must not be null.
   */
  public void removeGroupItemContent(final NdPromGroupItemContent content)
  {
    // Compute the list of group items now, so that the removal below
    // updates it instead of leaving it to be recomputed later.
    if (groupItemContents == null)
    {
      groupItemContents = NdPromGroupContentUtil.collectGroupItemContents(getContentSections(), this, project);
    }

    if (content instanceof NdPromGroupItemContentPlaceholder)
    {
      // Remove the placeholder's element from every resource provider section.
      NdPromGroupItemContentPlaceholder plGic = (NdPromGroupItemContentPlaceholder) content;
      // The placeholder is unlinked from this group before its elements leave the sections.
      plGic.setContainingGroupContent(null);
      String[] resourceProviderSectionNames = NdContentSection.getResourceProviderSectionNames();
      for (int i = 0; i < resourceProviderSectionNames.length; i++)
      {
        NdContentSection section = findContentSection(resourceProviderSectionNames[i]);
        if (section != null)
        {
          NdPlaceholder placeholder = plGic.getPlaceholder(resourceProviderSectionNames[i]);
          section.removeChild(placeholder);

          // A section left with no elements is dropped from this object and from its template,
          // mirroring its creation on first insert.
          if (section.getElementCount() == 0)
          {
            removeContainer(section);
            NdStructuredTemplate template = section.getTemplate();
            if (template != null)
            {
              template.removeContentSection(section);
            }
          }
        }
      }
    }
    else
    {
      // Find the correct section for the group item content.
      NdPromEntityContent entity = (NdPromEntityContent) content;
      try
      {
        // Detach runs before the container is removed, while the entity is still inside its
        // section.
        entity.accept(new NdPromContentDetachVisitor());
      }
      catch (NdRomException e)
      {
        throw new NdRomRuntimeException(e);
      }

      String sectionName = getEntitySectionName(entity);
      NdContentSection section = findContentSection(sectionName);
      // The entity's section must exist and still hold at least the entity's own container.
      NdBaseObject.advAssert(section != null && section.getElementCount() > 0);

      AbstractPromEntity item = (AbstractPromEntity) content;
      NdContentContainer child = item.getContentContainer();
      if (sectionName.equals("aai"))
      {
        NdNamedContent interfaceContent = section.getChildByName("interface");
        if (interfaceContent != null)
        {
          interfaceContent.removeChild(child);
          // The "interface" node is dropped once its last question set is gone; the next AAI
          // insert recreates it.
          if (interfaceContent.getElementCount() == 0)
          {
            section.removeChild(interfaceContent);
          }
        }
      }
      else
      {
        section.removeChild(child);
      }

      if (section.getElementCount() == 0)
      {
        // Drop the section once it is empty.
        removeContainer(section);
        NdStructuredTemplate template = section.getTemplate();
        if (template != null)
        {
          template.removeContentSection(section);
        }
      }
    }

    // Remove the group item content from the vector of group items maintained by this object.
    this.groupItemContents.removeElement(content);

    releaseChild(content);
  }

/* ------------------------------------------
              NdPromGroup methods
 ------------------------------------------ */

  /**
   * Returns the group items contained in this group.
   *
   * @return            The group items.
   */
  public NdPromGroupItem[] getGroupItems()
  {
    return SrlNodeFactory.toGroupItems(getGroupItemContents());
  }

/* ------------------------------------------
              Entity type methods
 ------------------------------------------ */

  /**
   * Returns the entity type of a group.
   */
  public int getType()
  {
    return 24;
  }

  /**
   * Returns the entity subtype; groups have none.
   */
  public int getSubType()
  {
    return 0;
  }

  /**
   * Overridden to provide deep copy.
   */
  public Object clone()
  {
    // super.clone copies field references, so the cached list and texts are cleared before use;
    // resetFields also clears owner.
    NdPromGroupContentImpl newObj = (NdPromGroupContentImpl) super.clone();
    newObj.resetFields();

    try
    {
      NdPromTextContent content = getCommentContent();
      // With owner cleared, the setters only store the value and write nothing to a template. The
      // text is regenerated into a new content object so the copy shares none of it;
      // getCommentContent may compute and cache the original's comment as a side effect.
      newObj.setCommentContent(content != null ? NdPromTextContentFactory.newTextContent(content.generate()) : null);

      content = getNameContent();
      newObj.setNameContent(content != null ? NdPromTextContentFactory.newTextContent(content.generate()) : null);

      newObj.accept(new CloneVisitor(this));
    }
    catch (NdRomException e)
    {
      throw new NdRomRuntimeException(e);
    }

    return newObj;
  }

  public void accept(NdPromEntityContentVisitor visitor)
      throws NdRomException
  {
    visitor.visit(this);
  }


/* ------------------------------------------
             NdPromEntityNode Methods
 ------------------------------------------ */

  /**
   * Returns the parent entity node
   *
   * @return   The parent entity node
   */
  public NdPromEntityNode getParent()
  {
    return null;
  }

  /**
   * Returns the child entity nodes contained by this node
   *
   * @return   The child entity nodes
   */
  public NdPromEntityNode[] getChildren()
  {
    return SrlNodeFactory.toEntityNodes(getGroupItems());
  }

/* ------------------------------------------
              NdPromSrlProjectItems Methods
 ------------------------------------------ */

  public NdPromSrlProjectItem[] getSrlProjectItems()
  {
    return toSrlProjectItems(getGroupItems());
  }

  private NdPromSrlProjectItem[] toSrlProjectItems(NdPromGroupItem[] groupItems)
  {
    if (groupItems == null) return null;

    int size = groupItems.length;
    NdPromSrlProjectItem[] entities =
            new NdPromSrlProjectItem[size];
    // Each group item must also be an NdPromSrlProjectItem, or arraycopy throws
    // ArrayStoreException.
    System.arraycopy(groupItems, 0, entities, 0, size);
    return entities;
  }

  /**
   *     Not supported for groups; does nothing.
   *
   * @param                 instantiation
   */
  public void setEntityManagementProperties(NdInstantiation instantiation)
          throws NdRomException {
  }

  /**
   *     Not supported for groups; always returns null.
   *
   */
  public NdInstantiationElement getEntityManagementProperties()
          throws NdRomException {
    return null;
  }

  /**
   * Returns the first content container associated with this group content object.
   * @return The first content container, or null if there is none.
   */
  public NdContentContainer getContentContainer()
  {
    try
    {
      // A group created with the empty constructor has no containers until its first item is
      // inserted; null is returned then.
      return getContentContainers()[0];
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  }
}
