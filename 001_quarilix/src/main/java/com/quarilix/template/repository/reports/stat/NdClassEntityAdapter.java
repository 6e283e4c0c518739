package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * Entity Adapter for Classes
 */
public class NdClassEntityAdapter extends NdNamedItemEntityAdapter {

  /**
   * Sub Entities
   */
  private NdEntityAdapter[][] subEntities;

  /**
   * Creates a new Class Entity Adapter
   *
   * @param obj The object to use as base for this adapter
   * @param rd  Details about this report
   */
  public NdClassEntityAdapter(Object obj, NdStaticReportDetails rd) {
    super(obj, rd);
  }

  /**
   * Returns true if the given String represents a collection
   *
   * @param s The String to use
   * @return true if the given String represents a collection
   */
  private boolean isCollectionName(String s) {
    // Matching is by prefix only and is case-sensitive, so "array_of_Item" counts as a collection
    // but "Array_of_Item" does not. A null name throws.
    return (s.startsWith("array_of_") || s.startsWith("fixed_array_of_") || s.startsWith("association_from_"));
  }

  /**
   * Determines whether the given class is a collection class
   *
   * @param nec The class to use
   * @return true if the given class is a collection class
   */
  private boolean isCollectionClass(
    NdExternalClass nec
  ) {
    return isCollectionName(nec.getName());
  }

  /**
   * Returns a NdExternalClass object corresponding to this entity
   *
   * @return a NdExternalClass object corresponding to this entity
   */
  private NdExternalClass getExternalClass() {
    if (getEntity() instanceof NdExternalClass) {
      return (NdExternalClass) getEntity();
    }
    return null;
  }

  /**
   * Returns the entity name
   *
   * @return the entity name
   */
  protected String getEntityName() {
    String name = super.getEntityName();

    Object entity = getEntity();
    if (entity instanceof NdPromSrlArray) {
      // Arrays and associations take a name built from the collection itself instead of the
      // inherited name.
      name = buildCollectionName((NdPromSrlArray) entity);
    } else if (entity instanceof NdPromSrlAssociation) {
      name = buildCollectionName((NdPromSrlAssociation) entity);
    }

    return name;
  }

  /**
   * Returns an array of subentity adapters. The array consists of one element: an array of entity adapters for the
   * properties of the class.
   *
   * @return an array of subentity adapters.
   */
  public NdEntityAdapter[][] getSubEntities() {
    // The result is built once and cached. Later calls return the same arrays even if the class
    // gains or loses properties.
    if (subEntities == null) {
      subEntities = new NdEntityAdapter[1][];
      NdEntityAdapter[] propertiesArray = new NdEntityAdapter[0];

      NdExternalClass nec = getExternalClass();
      NdStaticReportDetails reportDetails = getReportDetails();
      // Non-class entities and collection classes get no property group, and subEntities[0] then
      // stays null.
      if (nec != null && !isCollectionClass(nec)) {
        NdExternalProperty[] properties = new NdExternalProperty[0];
        // get properties
        if (nec instanceof NdPromClass) {
          try {
            // A lookup failure is recorded on the report instead of being thrown, and the class is
            // then listed with no properties.
            properties = reportDetails.getLookup().getPropertiesFromClass((NdPromClass) nec);
          } catch (NdRomQueryException rqe) {
            reportDetails.addException(rqe);
          }
        } else {
          properties = nec.getDeclaredProperties();
        }

        if (properties.length > 0) {
          propertiesArray = new NdEntityAdapter[properties.length];
          for (int i = 0; i < properties.length; i++) {
            // Generic properties are wrapped in a query slot bound to this class entity so they
            // get the slot adapter. All other properties get the plain named-item adapter.
            if (properties[i] instanceof NdPromGenericProperty) {
              propertiesArray[i] =
                NdEntityExtractor.createEntityAdapter(new NdPromQuerySlot(getEntity(), (NdPromGenericProperty) properties[i]),
                reportDetails, "com.quarilix.template.repository.reports.stat.NdQuerySlotEntityAdapter");
            } else {
              propertiesArray[i] = NdEntityExtractor.createEntityAdapter(properties[i], reportDetails,
                "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter");
            }

          }
        }

        // set arrays to the array that will hold all arrays
        subEntities[0] = propertiesArray;
      }
    }
    return subEntities;
  }

  /**
   * Returns the type of this entity
   *
   * @return the type
   */
  public String getType() {
    String type = super.getType();
    // Falls back to "class" only when the superclass reports no type.
    return type == null ? "class" : type;
  }

  /**
   * Returns the full display name
   *
   * @param isOutput passed on to the superclass and display name methods
   * @return the full display name
   */
  public String getFullDisplayName(boolean isOutput) {
    // use superclass' value as default
    String displayName = super.getFullDisplayName(isOutput);

    String name = getEntityName();
    // Only collection names replace the superclass value, using the display name derived from the
    // entity name.
    if (isCollectionName(name)) {
      displayName = getDisplayName(name, isOutput);
    }

    return displayName;
  }

}
