/*
 * Produces the text of one attribute of the repository item behind the template being
 * instantiated, where the attribute is chosen by the single "attribute-name" static argument.
 * reset clears the argument and setArgs checks a non-empty name, ignoring case, against ten
 * supported names before storing it. getInstantiationValue then takes the project lock and finds
 * the item, first through the nearest ancestor element carrying instantiation source info and
 * otherwise through the containing template. It then reads a plain entry attribute, the
 * last-modified date, the repository's version-control flag or the entry's versioning status. Most
 * repository failures become empty text rather than errors, and getArgumentDescriptors offers
 * design tools the supported names as selectable choices.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Provider that implements the ENTRY INFORMATION provider.
 *
 */
public class NdPromEntryInformationValueProvider
  extends NdDefaultTemplateValueProvider
  implements NdTemplateLogicalValueProvider, NdDesignProvider,
             NdProviderArgInfo
{

//  The list of constants to define the supported attribute names.

  /**
   * The string reference to the content type (repository content type) of the
   * template.
   */
  public static final String ITEM_CONTENT_TYPE = "contentType";

  /**
   * The string reference to the type (template entity type) of the template.
   */
  public static final String ITEM_TYPE = "type";

  /**
   * The string reference to the template subtype.
   */
  public static final String ITEM_SUB_TYPE = "subType";

  /**
   * The string reference to the template target.
   */
  public static final String ITEM_TARGET = "target";

  /**
   * The string reference to the last-modified user.
   */
  public static final String ITEM_LAST_MODIFIED_USER =
    "innovatorLastModifiedUser";

  /**
   * The string reference to the last-modified date.
   */
  public static final String ITEM_LAST_MODIFIED_DATE =
    "innovatorLastModified";

  /**
   * The string reference to whether the template is versioned.
   */
  public static final String ITEM_IS_VERSIONED =
    "isVersioned";

  /**
   * The string reference to the template's working version ID.
   */
  public static final String ITEM_WORKING_COPY_VERSION =
    "workingCopyVersion";

  /**
   * The string reference to the template's current version ID.
   */
  public static final String ITEM_CURRENT_VERSION =
    "currentVersion";

  /**
   * The string reference to the template's versioning status.
   */
  public static final String ITEM_VERSION_STATUS = "versionStatus";

  /**
   * Returned whenever no value can be produced: an unset argument, no item found, a failed
   * repository call, or a status that cannot be tied to one entry.
   */
  public static final String EMPTY_STRING="";


  /**
   * Argument names for this provider.
   */
  public static final String ARG_ATTRIBUTE_NAME = "attribute-name";


  /**
   * A hash table of argument names and corresponding descriptors for this
   *    provider.
   */
  private static Hashtable descriptors = new Hashtable(11, (float)1.0);
    
  static {
    // Only this one argument is registered, so getDescriptor fails for every other name.
    descriptors.put(ARG_ATTRIBUTE_NAME,
       new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                      false));
  }

  
  /** The attribute name to retrieve.
   */
  private String attributeName;


  /** Indicates if the attribute name argument is not available.
   */
  private boolean notAvailable;


  /** Reason why the attribute name argument is not available.
   */
  private NdTemplateException notAvailableReason;




  /**
   * Get the UI-compatible display name of the specified repository versioning
   * status.
   */
  private String getVersioningStatusText(NdRepositoryVersionResultSet versioning)
  {
    // A null result set maps to empty text instead of a status label.
    if (versioning == null)
    {
      return EMPTY_STRING;
    }
    
    // Tests run in a fixed order and the first match wins, so an entry that satisfies more than
    // one predicate gets the earliest label; reordering these checks changes what users see.
    if (NdRepositorySupport.isLocallyCreatedByThisUser(versioning))
    {
      return NdStrings.getString("LocallyCreatedByThisUser"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isLocallyCreatedByAnotherUser(versioning))
    {
      return NdStrings.getString("LocallyCreatedByAnotherUser"); //$NON-NLS-1$
    }
    // Unlike the neighbouring tests, these three flags are read directly from the result set
    // rather than through NdRepositorySupport helpers.
    if (versioning.isLocallyRestored())
    {
      return NdStrings.getString("LocallyRestored"); //$NON-NLS-1$
    }
    if (versioning.isLocallyDeleted())
    {
      return NdStrings.getString("LocallyDeleted"); //$NON-NLS-1$
    }
    if (versioning.isGloballyDeleted())
    {
      return NdStrings.getString("GloballyDeleted"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isLocallyModifiedByThisUser(versioning))
    {
      return NdStrings.getString("LocallyModifiedByThisUser"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isLocallyModifiedByAnotherUser(versioning))
    {
      return NdStrings.getString("LocallyModifiedByAnotherUser"); //$NON-NLS-1$
    }
    // Up-to-date is tested before not-local and update-needed, so those two labels appear only for
    // entries not reported up to date.
    if (NdRepositorySupport.isUpToDate(versioning))
    {
      return NdStrings.getString("UpToDate"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isNotLocal(versioning))
    {
      return NdStrings.getString("NotLocal"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isUpdateNeeded(versioning))
    {
      return NdStrings.getString("UpdateNeeded"); //$NON-NLS-1$
    }
    if (NdRepositorySupport.isUnresolvedConflict(versioning))
    {
      return NdStrings.getString("UnresolvedConflict"); //$NON-NLS-1$
    }
    // When none of the twelve tests match, the method falls through to the unknown-status label.
    if (NdRepositorySupport.isPreviousVersion(versioning))
    {
      return NdStrings.getString("PreviousVersion"); //$NON-NLS-1$
    }
    // Unrecognized status
    return NdStrings.getString("UnknownVersioningStatus"); //$NON-NLS-1$
  }


  /**
   * Retrieve the provider argument descriptor for the specified argument name.
   *
   * @param name the name of the argument whose descriptor is to be returned.
   * @return the provider argument descriptor.
   * @throws NdTemplateException if the name is not a recognized argument name.
   */
  public NdProviderArgDescriptor getDescriptor(String name)
    throws NdTemplateException
  {
    // The lookup is exact and case-sensitive, so only "attribute-name" resolves; a null name makes
    // Hashtable.get throw NullPointerException before the check below is reached.
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)descriptors.get(name);
    if (descriptor == null)
    {
      throw new NdUnsupportedProviderArgException(
             NdStrings.formatWithTwo("InvalidArgumentName", name,
             this.getClass().getName()));
    }
    return descriptor;
  }


  /**
   * Reset any arguments current set within this provider.
   */
  public void reset(NdProviderContext context)
  {
    // Clearing all three fields returns the provider to its unset state, in which
    // getInstantiationValue yields empty text without touching the project.
    attributeName = null;
    notAvailable = false;
    notAvailableReason = null;
  }


  /**
   * Set the value of the specified static argument.
   *
   * @param context the current instantiation context.
   * @param args the array of arguments for this provider. This method sets
   *    the values corresponding to the specified name(s).
   * @throws NdTemplateException
   */
  public void setArgs(
    NdProviderContext context, NdProviderStaticArg[] args)
    throws NdTemplateException
  {
    // Arguments with other names are skipped silently; if the attribute argument appears more than
    // once, the last non-empty value is stored and the last empty one sets the unavailability
    // fields.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].getName().equals(ARG_ATTRIBUTE_NAME))
      {
        String value = args[i].getValue();
        // An empty or null value does not clear a name stored earlier; it only records whether the
        // argument was flagged unavailable and why, which getInstantiationValue consults when no
        // name was ever set.
        if ((value == null) || (value.length() == 0))
        {
          notAvailable = args[i].isNotAvailable();
          notAvailableReason = args[i].getNotAvailableReason();
          continue;
        }
        // Matching ignores case, so "TYPE" is accepted and stored as written; the dispatch in
        // getInstantiationValue also ignores case, so the stored spelling does not matter.
        if (!value.equalsIgnoreCase(ITEM_CONTENT_TYPE)               &&
            !value.equalsIgnoreCase(ITEM_TYPE)    &&
            !value.equalsIgnoreCase(ITEM_SUB_TYPE)                   &&
            !value.equalsIgnoreCase(ITEM_TARGET)      &&
            !value.equalsIgnoreCase(ITEM_LAST_MODIFIED_USER)         &&
            !value.equalsIgnoreCase(ITEM_LAST_MODIFIED_DATE)         &&
            !value.equalsIgnoreCase(ITEM_IS_VERSIONED)               &&
            !value.equalsIgnoreCase(ITEM_WORKING_COPY_VERSION)       &&
            !value.equalsIgnoreCase(ITEM_CURRENT_VERSION)            &&
            !value.equalsIgnoreCase(ITEM_VERSION_STATUS)
            )
        {
          // Rejecting unlisted names here keeps attributeName limited to null or one of the ten
          // supported names.
          throw new NdTemplateException(
                     NdStrings.formatWithOne("UnsupportedEntryAttribute",
                                               value));
        }

        //  Recognized value. Set it.
        attributeName = value;
      }
    }
  }


  /**
   * Retrieve the instantiation value represented by this provider.
   *
   * @param context the current instantiation context.
   * @return the instantiation value (String).
   * @throws NdTemplateException
   */
  public String getInstantiationValue(NdProviderContext context)
    throws NdTemplateException
  {
    // With no name set, a merely absent argument gives empty text, while one reported unavailable
    // is passed to missingDynamicArgument together with its recorded reason.
    if (attributeName == null)
    {
      if (!notAvailable)
      {
        return EMPTY_STRING;
      }
      missingDynamicArgument(ARG_ATTRIBUTE_NAME, context,
                             notAvailableReason);
    }
    // The lock is taken before any lookup and released in the finally block, so every return
    // below, including the early empty-text ones, releases it.
    NdPromProject promProject =
      NdPromProviderUtil.getPromProject(context);
    promProject.acquireLock();
    try
    {
      //  Locate item.
      NdPromItem item = null;
      NdInstantiationElement currentElement = context.getCurrentElement();
      NdInstantiationElement parent = null;
      // Only elements that have a parent are examined, so the topmost element is never asked for
      // source info; the first element with instantiation source info decides the item and the
      // break skips the remaining ancestors.
      while ((parent = currentElement.getParent()) != null)
      {
        //  Walk up the elements until one has instantiation source info.
        NdSourceInfo sourceInfo = currentElement.getSourceInfo();
        if (sourceInfo instanceof NdInstantiationSourceInfo)
        {
          // Unlike most failures in this method, a repository error while resolving this location
          // is rethrown as a template exception instead of becoming empty text.
          NdLocation absoluteLocation =
            sourceInfo.getRepositoryLocation();
          try
          {
            // If the lookup returns null, item stays null and the fallback below is used even
            // though a matching element was found.
            item = (NdPromItem)
              promProject.lookupEntryByAbsoluteLocation(absoluteLocation);
          }
          catch (NdRomException e)
          {
            throw new NdTemplateException(e);
          }
          break;
        }

        currentElement = parent;
      }

      // Reached when no examined element carried instantiation source info or the location lookup
      // found nothing.
      if (item == null)
      {
        //  Fall back to the item of the containing template.
        NdInstantiation instantiation = context.getInstantiation();
        // A template container contributes the item of its root template, an absent container
        // means the instantiation itself is used, and any other container type is rejected with an
        // exception.
        Object containingObject = instantiation.getContainingObject();
        NdPromItemContent containingTemplate;
        if (containingObject != null)
        {
          if (containingObject instanceof NdTemplate)
          {
            containingTemplate = (NdPromItemContent)
              ((NdTemplate)containingObject).getRootTemplate();
          }
          else if (containingObject instanceof NdInstantiation)
          {
            containingTemplate = (NdPromItemContent)containingObject;
          }
          else
          {
            throw new NdTemplateException(
                       NdStrings.getString("ContainerTypeNotRecognized"));
          }
        }
        else
        {
          //  No containing object. Get item for the current instantiation.
          containingTemplate = (NdPromItemContent)instantiation;
        }

        item = containingTemplate.getItem();
      }

      // With no item, every attribute branch is skipped and the method ends with empty text after
      // the lock is released.
      if (item != null)
      {
        String value = null;

        // These five names are plain entry attributes, fetched by passing the stored name itself
        // as the attribute key.
        if (attributeName.equalsIgnoreCase(ITEM_CONTENT_TYPE) ||
            attributeName.equalsIgnoreCase(ITEM_TYPE) ||
            attributeName.equalsIgnoreCase(ITEM_SUB_TYPE) ||
            attributeName.equalsIgnoreCase(ITEM_TARGET) ||
            attributeName.equalsIgnoreCase(ITEM_LAST_MODIFIED_USER)
           )
        {
          try
          {
        // Only a result with exactly one attribute is used; zero or several fall through to the
        // final empty return, and a repository failure gives empty text.
        NdRepositoryEntryAttribute[] attributeList = item.getEntryAttributes(
                    new String[] { attributeName });
              if (attributeList.length == 1)
              {
          // A null attribute value is reported as empty text.
          return ((value = attributeList[0].getAttbValue()) == null)
                    ? EMPTY_STRING
                    : value;
              }
          }
          catch (NdRomException e)
          {
            return EMPTY_STRING;
          }
        }
        else if (attributeName.equalsIgnoreCase(ITEM_LAST_MODIFIED_DATE))
        {
          try
          {
            Date lastModified = item.getLastModified();
            if (lastModified == null)
            {
              return EMPTY_STRING;
            }
            // DateFormat.getInstance uses the default locale's short date and time style, so the
            // text varies with the JVM locale.
            return DateFormat.getInstance().format(lastModified);
          }
          catch (NdRomException e)
          {
            return EMPTY_STRING;
          }
        }
        else if (attributeName.equalsIgnoreCase(ITEM_IS_VERSIONED))
        {
          try
          {
            // Being versioned is a property of the whole repository connection, so every item
            // reached through the same connection gives the same answer, and a failure reads as
            // "false".
            return item.getProject().getRomConnectionContext()
                   .isVersionControlledRepository()
                   ? Boolean.TRUE.toString()
                   : Boolean.FALSE.toString();
          }
          catch (NdRomException e)
          {
            return Boolean.FALSE.toString();
          }
        }
        else if (attributeName.equalsIgnoreCase(ITEM_WORKING_COPY_VERSION) ||
                 attributeName.equalsIgnoreCase(ITEM_CURRENT_VERSION) ||
                 attributeName.equalsIgnoreCase(ITEM_VERSION_STATUS)
                )
        {
          try
          {
            // In a repository without version control, all three version attributes give empty
            // text.
            if (item.getProject().getRomConnectionContext()
                .isVersionControlledRepository())
            {
              NdRepositoryVersionResultSet[] versionInfo = null;
              // A project item gets its status from the parent directory of its underlying ROM
              // project, with that ROM project as the only selected entry; a missing ROM project
              // or parent directory gives empty text.
              if (item instanceof NdPromProject)
              {
                //  Need to take special approach to project.
                NdRomProject promJProject = (( NdPromProject )item).getRomProject();
                if (promJProject == null)
                {
                  return EMPTY_STRING;
                }
                NdRomVersioningDirectory parentDirectory = (NdRomVersioningDirectory)
                  promJProject.getParentDirectory();
                if (parentDirectory == null)
                {
                  return EMPTY_STRING;
                }
                // The explicit set holds just this one entry, so the directory is asked for the
                // status of exactly that entry.
                NdRomExplicitEntrySet selectedSet =
                  new NdRomExplicitEntrySet(
                  parentDirectory, false, new NdRomEntry[] { promJProject });
                versionInfo = parentDirectory.getStatusInfos(selectedSet);
              }
              else
              {
                // Other items query their own parent directory in the same way, with themselves as
                // the only selected entry.
                NdRomVersioningDirectory versioningDirectory =
                  (NdRomVersioningDirectory)item.getParentDirectory();
                if (versioningDirectory == null)
                {
                  return EMPTY_STRING;
                }
                NdRomExplicitEntrySet selectedSet =
                  new NdRomExplicitEntrySet(
                  versioningDirectory, false,
                  new NdRomEntry[] { item });
                versionInfo = versioningDirectory.getStatusInfos(selectedSet);
              }

              //  All entry attributes identified in this method are in the versionInfo.
              if (versionInfo != null)
              {
                // A null array, or one whose length is not exactly one, gives empty text.
                if (versionInfo.length == 1)
                {
                  if ( attributeName.equalsIgnoreCase(ITEM_WORKING_COPY_VERSION))
                  {
                    // Version IDs are withheld for entries reported as locally created, by this
                    // user or another, and empty text is returned instead.
                    if (!NdRepositorySupport.isLocallyCreatedByThisUser(versionInfo[0]) &&
                      !NdRepositorySupport.isLocallyCreatedByAnotherUser(versionInfo[0]))
                    {
                      return versionInfo[0].getWorkingVersionId();
                    }
                    else
                    {
                      return EMPTY_STRING;
                    }
                  }
                  else if ( attributeName.equalsIgnoreCase( ITEM_CURRENT_VERSION ))
                  {
                    // The current version follows the same rule as the working version: locally
                    // created entries give empty text.
                    if (!NdRepositorySupport.isLocallyCreatedByThisUser(versionInfo[0]) &&
                      !NdRepositorySupport.isLocallyCreatedByAnotherUser(versionInfo[0]))
                    {
                      return versionInfo[0].getCurrentVersionId();
                    }
                    else
                    {
                      return EMPTY_STRING;
                    }
                  }
                  else if ( attributeName.equalsIgnoreCase(ITEM_VERSION_STATUS) )
                  {
                    // The status text comes from the priority-ordered labels of
                    // getVersioningStatusText.
                    return getVersioningStatusText( versionInfo[0]);
                  }
                }
              }
            }
            // Also reached for a versioned repository when no single usable status record came
            // back.
            return EMPTY_STRING;
          }
          catch (NdRomException e)
          {
            return EMPTY_STRING;
          }
        }
      }
    }
    finally
    {
      // Runs even when the location lookup fails or the container type is rejected, so the lock is
      // never left held by an exception.
      promProject.releaseLock();
    }
    // Reached when no item was found or the plain-attribute lookup did not return exactly one
    // attribute.
    return EMPTY_STRING;
  }


  /**
   * Retrieve the display value, which is the instantiation value.
   */
  public Object getDisplayValue(NdProviderContext context)
    throws NdTemplateException
  {
    // The display value is recomputed on every call, repeating the locking and lookups of
    // getInstantiationValue.
    return getInstantiationValue(context);
  }


  /**
   * Retrieve the entry information value provider display name.
   */
  public String getDisplayName(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString("EntryInformationValueProviderDisplayName");
  }


  /**
   * Retrieve the provider description.
   */
  public String getDescription(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getString("EntryInformationValueProviderDescription");
  }


  /**
   * Retrieve the provider display key.
   */
  public String getDisplayKey(NdProviderContext context)
    throws NdTemplateException
  {
    // Unlike the display name and description, this key is a fixed string and is not looked up
    // through NdStrings.
    return "EntryInformationValueProvider";
  }


  /**
   * Retrieve a list of provider arg descriptors.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException
  {
    // A new descriptor is built on every call, so changes made to a returned descriptor do not
    // carry over to later calls.
    NdDesignProviderSelectableArg descriptor =
      new NdDesignProviderSelectableArg(ARG_ATTRIBUTE_NAME);
    descriptor.setDisplayName(NdStrings.getString("ArgAttributeNameDisplayName"));
    descriptor.setDescription(NdStrings.getString("ArgAttributeNameDescription"));
    descriptor.setMandatory(true);
    // The choices are the same ten names that setArgs accepts, and the default is the entity type
    // attribute.
    descriptor.setChoices(new String[] { ITEM_CONTENT_TYPE, ITEM_TYPE,
                     ITEM_SUB_TYPE, ITEM_TARGET, ITEM_LAST_MODIFIED_USER,
                     ITEM_LAST_MODIFIED_DATE, ITEM_IS_VERSIONED,
                     ITEM_WORKING_COPY_VERSION, ITEM_CURRENT_VERSION,
                     ITEM_VERSION_STATUS});
    descriptor.setDefaultValue(ITEM_TYPE);
    descriptor.setMandatory(true);
    descriptor.setDisplayChoices(
      new String[] { NdStrings.getString("ContentTypeAttributeDescription"),
                    NdStrings.getString("TypeAttributeDescription"),
                    NdStrings.getString("SubTypeAttributeDescription"),
                    NdStrings.getString("TargetAttributeDescription"),
                    NdStrings.getString("LastModifiedUserAttributeDescription"),
                    NdStrings.getString("LastModifiedDateDescription"),
                    NdStrings.getString("IsVersionedDescription"),
                    NdStrings.getString("WorkingCopyVersionDescription"),
                    NdStrings.getString("CurrentVersionDescription"),
                    NdStrings.getString("VersionStatusDescription"),
                    NdStrings.getString("SourceLocationDescription"),
                    NdStrings.getString("SourceVersionDescription"),
                    NdStrings.getString("SourceFilterLocationDescription"),
                    NdStrings.getString("SourceRepositoryNameDescription"),
                    NdStrings.getString("SourceReleaseDateDescription")
                 });
    // Only one argument is described, matching the single entry registered in descriptors.
    return new NdDesignProviderArg[] { descriptor };
  }
}
