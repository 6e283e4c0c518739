/*
 * Handles the imported classes of an external BOM, choosing a per-subtype admin or mapping-info
 * class by name and creating it through reflection. Each public class operation takes the
 * content's class provider resource, runs the admin on it, and stores it back. Resource and
 * class-loading failures surface as NdRomException. loadExternalBomItem installs a development
 * class-loading context and engine info on the project's provider context, looks up the item, and
 * then puts the previous values back.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdClassMappingInfo;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdExternalClassesAdmin;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Hashtable;

public class ExternalBomClassesHelper
{
  /**
   * These names are resolved with Class.forName at call time. If a class is absent at run time,
   * the caller gets the "not supported" error instead of a linkage failure.
   */
  private static final String XML_ADMIN_CLASS = "com.quarilix.engines.rules.xml.NdXmlExternalClassesAdmin";
  private static final String JAVA_ADMIN_CLASS = "com.quarilix.engines.rules.java.NdJavaExternalClassesAdmin";
  private static final String COM_ADMIN_CLASS = "com.quarilix.engines.rules.com.NdComExternalClassesAdmin";
  private static final String JDBC_ADMIN_CLASS = "com.quarilix.engines.rules.jdbc.NdDbExternalClassesAdmin";
  private static final String COBOL_ADMIN_CLASS = "com.quarilix.engines.rules.cobol.NdCobolExternalClassesAdmin";
  private static final String DOTNET_ADMIN_CLASS = "com.quarilix.engines.rules.dotnet.NdDotNETExternalClassesAdmin";
  private static final String XML_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.xml.NdXmlClassMappingInfo";
  private static final String JAVA_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.java.NdJavaClassMappingInfo";
  private static final String COM_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.com.NdComClassMappingInfo";
  private static final String JDBC_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.jdbc.NdDbClassMappingInfo";
  private static final String COBOL_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.cobol.NdCobolClassMappingInfo";
  private static final String DOTNET_MAPPING_INFO_CLASS = "com.quarilix.engines.rules.dotnet.NdDotNETClassMappingInfo";

  /**
   * Built once at class initialization. ENGINE_INFO wraps this environment and is the engine info
   * that loadExternalBomItem installs.
   */
  private static ApplicationEnvironment DEV_UTIL_CONTEXT = new ApplicationEnvironment("nd.advisor.devutil");
  private static NdSetOperationEngineInfo ENGINE_INFO = new RuleEngineSetOperationInfo(DEV_UTIL_CONTEXT);

  /**
   * Maps the subtype codes to display names, which appear only in error messages. Lookups use new
   * Integer keys, which works because Integer compares by value.
   */
  private static Hashtable BOM_TYPE_NAMES = new Hashtable();

  static {
    BOM_TYPE_NAMES.put(new Integer(21), "Java BOM");
    BOM_TYPE_NAMES.put(new Integer(22), "JDBC BOM");
    BOM_TYPE_NAMES.put(new Integer(23), "COM BOM");
    BOM_TYPE_NAMES.put(new Integer(24), "XML BOM");
    BOM_TYPE_NAMES.put(new Integer(25), "COBOL BOM");
    BOM_TYPE_NAMES.put(new Integer(27), ".NET BOM");
  }

  /**
   * Subtypes 21 to 25 and 27 each select an admin class. Any other code, for example 26, leaves
   * adminName null and raises the unsupported-type error. Every call creates a new admin; nothing
   * is cached.
   */
  private static NdExternalClassesAdmin createAdmin(NdPromExternalBomContent bomContent)
    throws NdRomException
  {
    int subType = bomContent.getSubType();

    String adminName = null;
    switch (subType) {
    case 24:
      adminName = XML_ADMIN_CLASS;
      break;
    case 22:
      adminName = JDBC_ADMIN_CLASS;
      break;
    case 21:
      adminName = JAVA_ADMIN_CLASS;
      break;
    case 23:
      adminName = COM_ADMIN_CLASS;
      break;
    case 25:
      adminName = COBOL_ADMIN_CLASS;
      break;
    case 27:
      adminName = DOTNET_ADMIN_CLASS;
      break;
    }

    if (adminName == null)
    {
      // For a code with no entry in BOM_TYPE_NAMES, for example 26, the lookup yields null and
      // that null is what gets formatted into the message.
      throw new NdRomException(NdStrings.formatOne("BOMTypeIsNotSupportedByBOMAdminAPIs", BOM_TYPE_NAMES.get(new Integer(subType))));
    }

    try
    {
      // The admin class needs a public no-argument constructor. Instantiation and access errors,
      // and a ClassCastException from the cast, are all caught below and wrapped.
      return (NdExternalClassesAdmin)Class.forName(adminName).newInstance();
    } catch (ClassNotFoundException e) {
      throw new NdRomException(NdStrings.formatOne("BOMTypeIsNotSupportedByBOMAdminAPIs", BOM_TYPE_NAMES.get(new Integer(subType))));
    }
    catch (Exception e) {
      throw new NdRomException(e);
    }
  }

  /**
   * Uses the same subtype switch as createAdmin, but it is keyed by the int code, so no content
   * object is needed.
   */
  private static NdClassMappingInfo createMappingInfoByType(int subType)
    throws NdRomException
  {
    String mappingInfoName = null;
    switch (subType) {
    case 24:
      mappingInfoName = XML_MAPPING_INFO_CLASS;
      break;
    case 22:
      mappingInfoName = JDBC_MAPPING_INFO_CLASS;
      break;
    case 21:
      mappingInfoName = JAVA_MAPPING_INFO_CLASS;
      break;
    case 23:
      mappingInfoName = COM_MAPPING_INFO_CLASS;
      break;
    case 25:
      mappingInfoName = COBOL_MAPPING_INFO_CLASS;
      break;
    case 27:
      mappingInfoName = DOTNET_MAPPING_INFO_CLASS;
      break;
    }
    if (mappingInfoName == null) {
      throw new NdRomException(NdStrings.formatOne("BOMTypeIsNotSupportedByBOMAdminAPIs", BOM_TYPE_NAMES.get(new Integer(subType))));
    }

    try
    {
      return (NdClassMappingInfo)Class.forName(mappingInfoName).newInstance();
    } catch (ClassNotFoundException e) {
      throw new NdRomException(NdStrings.formatOne("BOMTypeIsNotSupportedByBOMAdminAPIs", BOM_TYPE_NAMES.get(new Integer(subType))));
    }
    catch (Exception e) {
      throw new NdRomException(e);
    }
  }

  /**
   * Only external content supplies a class provider resource. Any other content type is rejected
   * with an error that names its runtime class.
   */
  private NdPromExternalBomContent asExternalContent(NdPromBomContent content)
    throws NdRomException
  {
    if ((content instanceof NdPromExternalBomContent)) {
      return (NdPromExternalBomContent)content;
    }
    throw new NdRomException(NdStrings.formatOne("IsNotAnExternalBomContent", content.getClass().getName()));
  }

  /**
   * This method and the three accessors after it reach the project's provider context through its
   * template manager. loadExternalBomItem uses them to swap state in and out.
   */
  private void setClassLoadingContext(NdPromProject project, NdClassLoadingContext classLoadingContext)
  {
    project.getTemplateManager().getProviderContext().setClassLoadingContext(classLoadingContext);
  }

  private NdClassLoadingContext getClassLoadingContext(NdPromProject project)
  {
    return project.getTemplateManager().getProviderContext().getClassLoadingContext();
  }

  private NdSetOperationEngineInfo getSetOperationEngineInfo(NdPromProject project)
  {
    return project.getTemplateManager().getProviderContext().getSetOperationEngineInfo();
  }

  private void setSetOperationEngineInfo(NdPromProject project, NdSetOperationEngineInfo id) {
    project.getTemplateManager().getProviderContext().setSetOperationEngineInfo(id);
  }

  /**
   * This is a read-only query, so the resource is not written back to the content.
   */
  public NdClassMappingInfo getClassesMappingInfo(NdPromBomContent bomContent)
    throws NdRomException
  {
    NdPromExternalBomContent externalBomContent = asExternalContent(bomContent);
    NdClassProviderResource res = externalBomContent.getClassProviderResource();
    NdExternalClassesAdmin admin = createAdmin(externalBomContent);
    try {
      return admin.getClassesMappingInfo(res);
    } catch (NdResourceException e) {
      throw new NdRomException(e);
    }
  }

  /**
   * The admin call returns nothing, so its effect lands on res, which is then stored back on the
   * content. If the admin throws, nothing is stored back.
   */
  public void addImportedClasses(NdPromBomContent bomContent, NdClassMappingInfo classMappingInfo)
    throws NdRomException
  {
    NdPromExternalBomContent externalBomContent = asExternalContent(bomContent);
    NdClassProviderResource res = externalBomContent.getClassProviderResource();
    NdExternalClassesAdmin admin = createAdmin(externalBomContent);
    try {
      admin.addImportedClasses(res, classMappingInfo);
    } catch (NdResourceException e) {
      throw new NdRomException(e);
    }
    externalBomContent.setClassProviderResource(res);
  }

  /**
   * Follows the same fetch, admin call and store-back order as addImportedClasses.
   */
  public void removeImportedClasses(NdPromBomContent bomContent, NdClassMappingInfo classMappingInfo)
    throws NdRomException
  {
    NdPromExternalBomContent externalBomContent = asExternalContent(bomContent);
    NdClassProviderResource res = externalBomContent.getClassProviderResource();
    NdExternalClassesAdmin admin = createAdmin(externalBomContent);
    try {
      admin.removeImportedClasses(res, classMappingInfo);
    } catch (NdResourceException e) {
      throw new NdRomException(e);
    }
    externalBomContent.setClassProviderResource(res);
  }

  /**
   * Follows the same fetch, admin call and store-back order; only the admin method differs.
   */
  public void customizeImportedClasses(NdPromBomContent bomContent, NdClassMappingInfo classMappingInfo)
    throws NdRomException
  {
    NdPromExternalBomContent externalBomContent = asExternalContent(bomContent);
    NdClassProviderResource res = externalBomContent.getClassProviderResource();
    NdExternalClassesAdmin admin = createAdmin(externalBomContent);
    try {
      admin.customizeImportedClasses(res, classMappingInfo);
    } catch (NdResourceException e) {
      throw new NdRomException(e);
    }
    externalBomContent.setClassProviderResource(res);
  }

  /**
   * The lookup and the resource fetch both run while DEV_UTIL_CONTEXT and ENGINE_INFO are
   * installed. The finally block restores the previous values whether the load succeeds or throws.
   */
  public NdPromBomContent loadExternalBomItem(NdPromProject project, NdLocation addrs)
    throws NdRomException
  {
    NdClassLoadingContext oldClassLoadingContext = null;
    NdSetOperationEngineInfo oldEngineInfo = null;
    NdPromExternalBomContent itemContent;
    try {
      // The current values are captured before anything is installed, so the finally block has
      // something to restore.
      oldClassLoadingContext = getClassLoadingContext(project);
      oldEngineInfo = getSetOperationEngineInfo(project);
      NdPromProjectUtil.installExtensibleClassLoadingContext(project, DEV_UTIL_CONTEXT, null);
      setSetOperationEngineInfo(project, ENGINE_INFO);

      NdPromEntry entry;
      // Absolute locations use the absolute lookup; all other locations go through lookupEntry on
      // the project.
      if (addrs.isAbsolute()) {
        entry = project.lookupEntryByAbsoluteLocation(addrs);
      } else {
        entry = project.lookupEntry(addrs);
      }
      // A null entry fails the instanceof test, so a missing item and an item of the wrong type
      // give the same error.
      if ((!(entry instanceof NdPromItem)) || (!(((NdPromItem)entry).getItemContent() instanceof NdPromExternalBomContent)))
        throw new NdRomException(NdStrings.formatOne("CouldNotLocateBomItemAt", addrs));
      itemContent = (NdPromExternalBomContent)((NdPromItem)entry).getItemContent();
      // Fetch the resource while the temporary contexts are installed
      itemContent.getClassProviderResource();
    } finally {
      // A value is restored only if one was present before. When the project had none, the
      // temporary context or engine info stays installed after this method returns.
      if (oldClassLoadingContext != null) {
        setClassLoadingContext(project, oldClassLoadingContext);
      }
      if (oldEngineInfo != null) {
        setSetOperationEngineInfo(project, oldEngineInfo);
      }
    }

    return itemContent;
  }

  /**
   * Public entry point to createMappingInfoByType; it accepts the same subtype codes and raises
   * the same errors.
   */
  public NdClassMappingInfo createMappingInfo(int subType)
    throws NdRomException
  {
    return createMappingInfoByType(subType);
  }
}
