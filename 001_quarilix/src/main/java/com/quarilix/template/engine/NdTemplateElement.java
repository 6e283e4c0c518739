/*
 * Abstract base for elements of a structured template: it keeps the owning NdStructuredTemplate
 * and a flag saying whether the name is localized, and leaves naming, path instantiation, linking
 * and visiting to subclasses. getDisplayLabel combines getDisplayName, getIdeName and
 * localizeString into the text shown for the element. The owner is set only through the
 * package-private setter, and clone clears it, so a copy has no owner until one is set again.
 */
package com.quarilix.template.engine;

public abstract class NdTemplateElement implements Cloneable
{
  private boolean nameLocalized;

  void setContainingTemplate(NdStructuredTemplate template)
  {
    containingTemplate = template;
  }

  public NdStructuredTemplate getContainingTemplate()
  {
    return containingTemplate;
  }

  public void setNameLocalized(boolean isNameLocalized)
  {
    this.nameLocalized = isNameLocalized;
  }

  public boolean isNameLocalized()
  {
    return nameLocalized;
  }

  public abstract String getIdeName();

  public abstract String getDisplayName();

  protected abstract String localizeString(String stringToLocalize);

  public String getDisplayLabel()
  {
    String label = getDisplayName();
    // A null, empty or whitespace-only display name falls back to the IDE name: for example, a
    // display name of two spaces trims to length 0, so getIdeName() is used.
    if (label == null || label.trim().length() == 0)
    {
      label = getIdeName();
    }
    // Localization runs after the fallback, so the IDE name is also localized when the flag is
    // set.
    if (isNameLocalized())
    {
      label = localizeString(label);
    }
    return label;
  }

  public abstract NdTemplate getTemplate() throws NdTemplateException;

  /* package */abstract String getKeyName();

  /* package */abstract boolean isMultiValued();

  /* package */abstract NdInstantiationElement instantiatePath(TemplatePath templatePath,
                                                              NdInstantiationElement parentNode) throws NdTemplateException;

  /* package */abstract NdInstantiationElement instantiateListItem(ListItemPath pathElem,
                                                                   NdInstantiationElement parentNode) throws NdTemplateException;

  /* package */abstract NdInstantiationElement instantiateList(IndexedPathElement indexedPathElem,
                                                               NdInstantiationElement parentNode) throws NdTemplateException;

  /* package */abstract NdInstantiationElement instantiateLink(IdPathElement idPathElem,
                                                               NdInstantiationElement parentNode) throws NdTemplateException;

  /**
   * Tells whether this element is a parameter of a structured template rather than a template.
   */
  boolean isParameter()
  {
    // Returns false here; only an overriding method can report true.
    return false;
  }

  boolean isLinkable()
  {
    return false;
  }

  /* package */abstract void addLinkedInstantiation(NdInstantiation instance);

  /* package */abstract void removeLinkedInstantiation(NdInstantiation instance);

  /* package */abstract void addLinkedElement(NdInstantiationElement node);

  /* package */abstract void removeLinkedElement(NdInstantiationElement node);

  public abstract String getFullName();

  public abstract String getFullNameForErrorMessage();

  public abstract String getDescription();

  public Object clone()
  {
    try
    {
      NdTemplateElement clone = (NdTemplateElement) super.clone();

      // Object.clone copies fields shallowly, including the owner reference, so nulling it keeps
      // the copy from pointing at the original's template.
      clone.containingTemplate = null;

      return clone;
    }
    catch (CloneNotSupportedException cnse)
    {
      // Turns the checked clone exception into an unchecked NdTemplateRuntimeException whose
      // message carries the runtime class name.
      throw new NdTemplateRuntimeException(NdStrings.format1("CouldNotClone", //$NON-NLS-1$
                                                             getClass().getName()));
    }
  }

  public abstract void accept(NdTemplateVisitor visitor) throws NdTemplateException;

  private NdStructuredTemplate containingTemplate;
}
