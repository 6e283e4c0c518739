/*
 * Holds the settings of a file repository reached through a CVS connection: connection type, host,
 * port, path and branch, plus the repository class name, bean class name and a populate flag, all
 * kept as strings. These settings are added to the file-repository settings inherited from the
 * superclass. Equality and the hashing strings combine the five connection fields with whatever
 * the superclass contributes. The companion BeanInfo exposes the getter and setter pairs as
 * editable or hidden properties.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;
import com.quarilix.repository.base.NdVersionedRepositoryProperties;

import java.io.File;

public class NdFileRepositoryCVSProperties extends NdFileRepositoryProperties implements NdVersionedRepositoryProperties, NdRepositoryPropertiesDescriptionProvider {
   public static final String DEFAULT_CONNECTION_TYPE = "pserver";

   public String getConnectionType() {
      return connectionType;
   }

   public void setConnectionType(String connectionType) {
      this.connectionType = connectionType;
   }

   public String getCvsHost() {
      return cvsHost;
   }

   public void setCvsHost(String cvsHost) {
      this.cvsHost = cvsHost;
   }

   public String getCvsPort() {
      return cvsPort;
   }

   public void setCvsPort(String cvsPort) {
      this.cvsPort = cvsPort;
   }

   public String getCvsPath() {
      return cvsPath;
   }

   public void setCvsPath(String cvsPath) {
      this.cvsPath = cvsPath;
   }

   public String getCvsBranch() {
      return cvsBranch;
   }

   public void setCvsBranch(String cvsBranch) {
      this.cvsBranch = cvsBranch;
   }

   public String getRepositoryClass() {
      return repositoryClass;
   }

   public void setRepositoryClass(String repositoryClass) {
      this.repositoryClass = repositoryClass;
   }

   public String getBeanClass() {
      return beanClass;
   }

   public void setBeanClass(String beanClass) {
      this.beanClass = beanClass;
   }
   
   /**
    * Returns the populate flag as a string rather than a boolean. It starts as "false", and the
    * BeanInfo binds this method as that property's getter.
    */
   public String isPopulateRepository() {
      return populateRepository;
   }
   
   public void setPopulateRepository(String p) {
      populateRepository = p;
   }
   
    /**
     * Returns false for every instance, whatever the settings hold.
     */
    public boolean allowConnectionsToSubdirectories() {
        return false;
    }

   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o instanceof NdFileRepositoryCVSProperties) {
         NdFileRepositoryCVSProperties rProps = (NdFileRepositoryCVSProperties)o;
         
         // Only the five connection fields are compared here, followed by the superclass check.
         // The repository class, bean class and populate flag do not affect equality.
         if (connectionType.equals(rProps.connectionType) && cvsHost.equals(rProps.cvsHost) && cvsPort.equals(rProps.cvsPort)
            && cvsPath.equals(rProps.cvsPath) && cvsBranch.equals(rProps.cvsBranch) && super.equals(o))
         {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
   
   protected String[] stringsForHashing() {
      String[] superStrings = super.stringsForHashing();
      // Superclass strings come first and these five follow in a fixed order. With three
      // superclass strings, for example, the result has eight entries and cvsBranch is the last.
      String[] myStrings = new String[] {connectionType, cvsHost,
                                         cvsPort, cvsPath, cvsBranch};
      String[] allStrings = new String[superStrings.length + myStrings.length];
      System.arraycopy(superStrings, 0, allStrings, 0, superStrings.length);
      System.arraycopy(myStrings, 0, allStrings, superStrings.length, myStrings.length);
      return allStrings;
   }
   
    public String getRepositoryPropertiesDescription() {
        // Joins location and name with the platform separator, so location "/repos" and name
        // "main" give "/repos/main" on Unix. A null location becomes the text "null". The joined
        // path is then formatted through the CVSFileRepositoryDescription message key.
        return NdStrings.formatOne("CVSFileRepositoryDescription", new StringBuffer(String.valueOf(getRepositoryLocation())).append(File.separator).append(getRepositoryName()).toString());
    }

   private String connectionType = DEFAULT_CONNECTION_TYPE;
   private String cvsHost = "";
   private String cvsPort = "";
   private String cvsPath = "";
   private String cvsBranch = "";
   private String repositoryClass = "com.quarilix.repository.file.NdFileRepository";
   /**
    * Uses the runtime class, so an instance of a subclass records the subclass's name.
    */
   private String beanClass = getClass().getName();
   private String populateRepository = "false";
}
