/*
 * Masks stored string values for display and encrypts text entered through the display with the
 * encryption manager of the relevant workspace. convertToDisplayValue returns the same fixed mask
 * whatever is stored, so stored content never comes back out through the display path, while
 * convertFromDisplayValue picks the workspace from the shape of the current element.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;

public class NdEncryptedRepositoryStringProvider extends NdStringProvider {

   /**
    * Fixed mask shown in place of any content value; the static getDisplayValueForEncryption
    * returns the same constant.
    */
   private static final String maskedDisplayValue = "**********"; //$NON-NLS-1$

  /**********************************************************************
   * Implementation of the NdDesignProvider interface
   **********************************************************************/

   public String getDisplayName(NdProviderContext context) throws NdTemplateException
   {
      return NdStrings.getString("EncryptedRepositoryStringProviderDisplayName");
   }

   public String getDescription(NdProviderContext context) throws NdTemplateException
   {
      return NdStrings.getString("EncryptedRepositoryStringProviderDescription");
   }

   public String getDisplayKey(NdProviderContext context) throws NdTemplateException
   {
      return "EncryptedRepositoryStringProvider";
   }

   /**
    * The value is passed through NdEncryptionCipherUtil.encrypt using the encryption manager of
    * the relevant workspace. An instance inside an NdPromInstance uses its item's project
    * workspace; any other element uses the template manager's workspace. The text comes back
    * unchanged when there is no workspace or encryption manager, or when an NdValuedInstance has a
    * non-NdPromInstance parent. displayValue must not be null.
    */
   public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException
   {
      String unencryptedValue = displayValue.toString();
      if(context.getCurrentElement() instanceof NdValuedInstance)
      {
         NdValuedInstance inst = (NdValuedInstance)context.getCurrentElement();
         if(inst.getParent() instanceof NdPromInstance)
         {
            // The workspace is reached through the parent's item and its project; once encryption
            // succeeds, unencryptedValue holds the encrypted text.
            NdWorkspace currentWorkspace = ((NdPromInstance) inst.getParent()).getItem().getProject().getWorkspace();
            if(currentWorkspace != null && currentWorkspace.getEncryptionManager() != null)
            {
               try
               {
                  unencryptedValue = NdEncryptionCipherUtil.encrypt(currentWorkspace.getEncryptionManager(),
                                                                        unencryptedValue);
               }
               catch (NdEncryptionCipherException ncce) {
                  // Cipher failures are rethrown as NdTemplateException, so callers handle only
                  // that type.
                  throw new NdTemplateException(ncce);
               }
            }
         }
      }
      else
      {
         NdWorkspace currentWorkspace = null;
         // With no template manager the text is returned unchanged as well.
         if(context.getTemplateManager() != null)
         {
            currentWorkspace = context.getTemplateManager().getWorkspace();
            try
            {
               unencryptedValue = (currentWorkspace != null && currentWorkspace.getEncryptionManager() != null) ?
                                  NdEncryptionCipherUtil.encrypt(currentWorkspace.getEncryptionManager(), unencryptedValue) : unencryptedValue;
            }
            catch(NdEncryptionCipherException ncce)
            {
               throw new NdTemplateException(ncce);
            }
         }
      }

      return unencryptedValue;
   }

   public Object convertToDisplayValue(NdProviderContext context, String contentValue) throws NdTemplateException
   {
      // The content value is ignored, even when empty or null.
      return maskedDisplayValue;
   }

   /**********************************************************************
   * Supporting methods
   **********************************************************************/

   private NdRepositoryConfig loadRepositoryConfig(String repFolder) throws NdTemplateException
   {
      NdRepositoryConfig repositoryConfig = null;
      NdFileRepositoryConnection conn = new NdFileRepositoryConnection();
      conn.setRepositoryFolder(repFolder);
      try
      {
         repositoryConfig = NdRepositoryFactory.newStorageRepository(conn).getRepositoryConfig();
      }
      catch(Exception e)
      {
         throw new NdTemplateException(e);
      }

      return repositoryConfig;
   }

   public static String getDisplayValueForEncryption()
   {
      return maskedDisplayValue;
   }

}
