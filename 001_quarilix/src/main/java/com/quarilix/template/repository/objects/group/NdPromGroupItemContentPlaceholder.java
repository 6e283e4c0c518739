package com.quarilix.template.repository.objects.group;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromContentPlaceholder;

import java.util.Hashtable;

/**
 * Implements reserved resource placeholder elements for group items.
 * 
 */
public class NdPromGroupItemContentPlaceholder implements NdPromGroupItemContent, NdPromContentPlaceholder
{

  /**
   * The list of resources sections which are only allowed to contain
   * placeholder elements.
   */
  private static final String [] sectionNames =
    NdContentSection.getResourceProviderSectionNames ( );

  /**
   * The reference to the group items.
   * 
   * @associates String
   * @supplierCardinality 1
   */
  private String reference;

  /**
   * The indicator of whether the resource is relative.
   */
  private boolean relative;

  /**
   * The map with section names as the keys and placeholders for the sections as
   * the values.
   * 
   * @associates NdPlaceholder
   * @supplierCardinality 0..n
   * @link aggregation
   */
  private Hashtable placeholders;

  /**
   * The group content containing the group item.
   * 
   * @supplierCardinality 0..1
   */
  private NdPromGroupContent containingGroupContent;

  /**
   * Creates a group item content placeholder with the given reference and
   * relative indicator, with a placeholder for each resources section.
   */
  public NdPromGroupItemContentPlaceholder ( String referenceV,
      boolean relativeV )
  {
    reference = referenceV;
    relative = relativeV;
    // Every resources section gets its own placeholder instance, all built from the same reference
    // and relative flag.
    placeholders = new Hashtable ( sectionNames.length );
    for ( int i = 0; i < sectionNames.length; i++ )
      placeholders.put ( sectionNames [i], new NdPlaceholder ( referenceV,
          relativeV ) );
  }

  /**
   * Creates a group item content placeholders with a reference from the given
   * placeholder.
   */
  NdPromGroupItemContentPlaceholder ( NdPlaceholder vPlaceholder )
  {
    reference = vPlaceholder.getReference ( );
    relative = vPlaceholder.isRelative ( );
    // The map starts empty, and sections are filled later through putPlaceholder. Until then
    // getPlaceholder returns null for every section.
    placeholders = new Hashtable ( sectionNames.length );
  }

  /**
   * Assigns the resource placeholder to the given resources section.
   * 
   * @param sectionNameV
   *          The name of the section for which to assign the placeholder.
   * @param placeholder
   *          The placeholder to assign.
   */
  void putPlaceholder ( String sectionNameV, NdPlaceholder placeholder )
  {
    placeholders.put ( sectionNameV, placeholder );
  }

  /**
   * Returns the resource placeholder for the given resources section.
   * 
   * @param sectionNameV
   *          The name of the section for which to get the placeholder.
   * 
   * @return The placeholder for the given section or null if not exists.
   */
  NdPlaceholder getPlaceholder ( String sectionNameV )
  {
    return (NdPlaceholder) placeholders.get ( sectionNameV );
  }

  /**
   * Returns the group item reference.
   */
  public String getReference ( )
  {
    return reference;
  }

  /**
   * Returns the group item reference components.
   * 
   * @throws NdRomException
   *           Contents of the reference could not be parsed.
   */
  public String [] getReferenceComponentNames ( ) throws NdRomException
  {
    try
    {
      // Only the "srl" entry is read. If nothing was put under that key, the lookup yields null
      // and the call throws NullPointerException.
      return ( (NdPlaceholder) placeholders.get ( "srl" ) )
          .getReferenceComponentNames ( );
    }
    catch ( NdTemplateInvalidPathException e )
    {
      // Both template exceptions are wrapped, so callers see only NdRomException.
      throw new NdRomException ( e );
    }
    catch ( NdTemplateException e )
    {
      throw new NdRomException ( e );
    }
  }

  /**
   * Returns the indicator of whether the reference to group items is relative.
   */
  public boolean isRelative ( )
  {
    return relative;
  }

  /**
   * Sets the references to group items in each resources section to the given
   * value. All placeholders are replaced with new instances.
   * 
   * @param referenceV
   *          The new reference to the group items.
   */
  public void setReference ( String referenceV )
  {
    reference = referenceV;
    // The current relative flag is kept; only the reference changes, and all placeholders are
    // rebuilt as new instances.
    updatePlaceholders ( reference, relative );
  }

  /**
   * Sets the the relative indicator for group item references in each resources
   * section to the given value. All placeholders are replaced with new
   * instances.
   * 
   * @param relativeV
   *          The new indicator of whether the references to the group items are
   *          relative.
   */
  public void setRelative ( boolean relativeV )
  {
    relative = relativeV;
    updatePlaceholders ( reference, relative );
  }

  /**
   * Updates the reference and relative indicator for group item references in
   * each section to the given values.
   * 
   * @param referenceV
   *          The new reference to the group items.
   * @param relativeV
   *          The new indicator of whether the references to the group items are
   *          relative.
   */
  private void updatePlaceholders ( String referenceV, boolean relativeV )
  {
    for ( int i = 0; i < sectionNames.length; i++ )
    {
      // The old placeholder must be read before put overwrites its entry, or it could not be
      // swapped out of the content tree.
      NdPlaceholder oldPlaceholder = (NdPlaceholder) placeholders
          .get ( sectionNames [i] );
      NdPlaceholder newPlaceholder =
        new NdPlaceholder ( referenceV, relativeV );
      // A section with no previous placeholder still gets one here, so after this call every
      // resources section has an entry.
      placeholders.put ( sectionNames [i], newPlaceholder );
      if ( oldPlaceholder != null )
      {
        // Replacing the child keeps the content tree pointing at the new instance. If the parent
        // is not a container, only the map is updated.
        NdContentElement parent = oldPlaceholder.getParent ( );
        if ( parent instanceof NdContentContainer )
          ( (NdContentContainer) parent ).replaceChild ( oldPlaceholder,
              newPlaceholder );
      }
    }
  }

  /**
   * Sets the group content containing the group item.
   * 
   * @param gc
   *          The new group content containing the group item.
   */
  void setContainingGroupContent ( NdPromGroupContent gc )
  {
    containingGroupContent = gc;
  }

  /**
   * Returns the group content containing the group item.
   */
  public NdPromGroupContent getContainingGroupContent ( )
  {
    return containingGroupContent;
  }

  /**
   * Returns a clone of the current placeholder element.
   */
  public Object clone ( )
  {
    try
    {
      NdPromGroupItemContentPlaceholder copy =
        (NdPromGroupItemContentPlaceholder) super.clone ( );

      // super.clone copies the map reference, so the copy needs its own map. Otherwise a later
      // setReference on either object would replace the other's placeholders too.
      copy.placeholders =
        new Hashtable ( NdPromGroupItemContentPlaceholder.sectionNames.length );
      for ( int i = 0;
          i < NdPromGroupItemContentPlaceholder.sectionNames.length; i++ )
      {
        // Only resources section keys are copied, each as a clone. Entries put under other names
        // are dropped, and absent sections stay absent.
        NdPlaceholder ph =
          (NdPlaceholder) placeholders
              .get ( NdPromGroupItemContentPlaceholder.sectionNames [i] );
        if ( ph != null )
          copy.placeholders.put (
              NdPromGroupItemContentPlaceholder.sectionNames [i], ph.clone ( ) );
      }

      // The copy starts out not contained in any group content.
      copy.containingGroupContent = null;
      return copy;
    }
    catch ( CloneNotSupportedException e )
    {
      // clone() declares no checked exceptions, so the failure is rethrown unchecked.
      throw new NdRomRuntimeException ( e );
    }
  }
}
