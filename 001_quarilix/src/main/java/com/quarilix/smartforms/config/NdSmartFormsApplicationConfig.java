/*
 * Holds the settings for generating a Smart Forms application as a serializable bean of strings,
 * plus a NdSmartFormsFormDetails that holds the form list. NdSmartFormsApplicationConfigLoader
 * builds instances from XML, and NdSmartFormsApplicationConfigWriter saves them. To save, the
 * writer calls writeResource here, which turns this object back into a NdDynObjObject through the
 * writer's shared instance, so the two classes call into each other. Every accessor just reads or
 * replaces its field without checking or copying; only writeResource does any work.
 */
package com.quarilix.smartforms.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.template.repository.config.NdRomConfigRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdSmartFormsApplicationConfig implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the class's
	 * serializable shape is unchanged.
	 */
	private static final long serialVersionUID = -1642941696098310439L;

	private String generatorTemplateDirectory;

	private String repositoryName;
    
    private String outputDirectory;

    private String generationMode;

	private String flowServerConfig;

	private String dManagerConfig;

	private String flowServiceName;

    private String flowServiceEntryPoint;
    
    private String redirectUrl;

	private String retrieverImpl;

	private String submitterImpl;
	
	private String applicationTitle;

	/**
	 * NdSmartFormsApplicationConfigWriter.write uses this as the file name inside the target
	 * directory, so it must be set before writing or the path ends in the string "null".
	 */
	private String configFileName;
	private String archiveName;
	
	/**
	 * Starts as an empty details object, so getFormDetails returns a usable value on a new
	 * instance; setFormDetails can replace it, including with null.
	 */
	private NdSmartFormsFormDetails formDetails = new NdSmartFormsFormDetails();
	
	private String projectName;
	private String projectPath;
	private String projectId;
	private String documentType;

	
	public String getConfigFileName() {
		return this.configFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}
	
	public String getArchiveName() {
		return this.archiveName;
	}

	public void setArchiveName(String archiveName) {
		this.archiveName = archiveName;
	}
	
    public void setGeneratorTemplateDirectory(String directory) {
        this.generatorTemplateDirectory = directory;
    }

    public String getGeneratorTemplateDirectory() {
        return generatorTemplateDirectory;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

	public void setGenerationMode(String mode) {
		this.generationMode = mode;
	}
		
	public String getGenerationMode() {
		return generationMode;
	}

	public String getFlowServerConfig() {
	    return flowServerConfig;
	  }

	  public void setFlowServerConfig(String config) {
	    flowServerConfig = config;
	  }

	  public String getDManagerConfig() {
	    return dManagerConfig;
	  }

	  public void setDManagerConfig(String dManagerConfig) {
	    this.dManagerConfig = dManagerConfig;
	  }

	  public String getFlowServiceName() {
	    return flowServiceName;
	  }

	  public void setFlowServiceName(String config) {
	    flowServiceName = config;
	  }

	  public String getFlowServiceEntryPoint() {
	    return flowServiceEntryPoint;
	  }

	  public void setFlowServiceEntryPoint(String point) {
	    flowServiceEntryPoint = point;
	  }
	  
	  public String getRedirectUrl() {
	  	return redirectUrl;
	  }
	  
	  public void setRedirectUrl(String url) {
	  	redirectUrl = url;
	  }

      public void setRepositoryName(String name) {
        repositoryName = name;
      }

      public String getRepositoryName() {
        return repositoryName;
      }

		public String getRetrieverImpl() {
			return retrieverImpl;
		}
		public void setRetrieverImpl(String impl) {
			this.retrieverImpl = impl;
	 	}

	public String getSubmitterImpl() {
		return submitterImpl;
	}
	public void setSubmitterImpl(String impl) {
		this.submitterImpl = impl;
	}
    
    public void setApplicationTitle(String appTitle) {
        this.applicationTitle = appTitle;
    }
    public String getApplicationTitle() {
       return applicationTitle;
    }
    
    /**
     * Converts this config into a NdDynObjObject by handing it to the shared writer's inherited
     * writeResource; the writer's createXmlDocument then places that object in a model to produce
     * XML.
     */
    public NdDynObjObject writeResource() {

        try {
            NdSmartFormsApplicationConfigWriter writer = NdSmartFormsApplicationConfigWriter.getDefaultServiceConfigWriter();
            return writer.writeResource(this);
        } catch (InvocationTargetException e) {
            throw new NdRomConfigRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdRomConfigRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdRomConfigRuntimeException(e);
        }  catch (IntrospectionException e) {
            throw new NdRomConfigRuntimeException(e);
        }  catch (ClassNotFoundException e) {
            throw new NdRomConfigRuntimeException(e);
        }
    }

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectPath(String path) {
		this.projectPath = path;
	}

	public String getProjectPath() {
		return this.projectPath;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public String getProjectId() {
		return this.projectId;
	}

	public String getDocumentType() {
		return this.documentType;
	}
	
	public void setDocumentType(String type) {
		this.documentType = type;
	}
	
	/**
	 * Stores the given object as is, so the caller and this config share it and later changes to
	 * it show up here.
	 */
	public void setFormDetails(NdSmartFormsFormDetails details) {
		this.formDetails = details;
	}
	
	public NdSmartFormsFormDetails getFormDetails() {
		return this.formDetails;
	}
	

}
