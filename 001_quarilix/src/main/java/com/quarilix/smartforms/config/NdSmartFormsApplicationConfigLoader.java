/*
 * Reads a Smart Forms application config from XML text or from a stream. Both load methods parse
 * the XML into a dynamic object model, pick the first object whose class name ends in
 * SmartFormsApplicationConfig, and turn it into a NdSmartFormsApplicationConfig through the
 * inherited create. They return null if no such object exists. getDefaultServiceConfigLoader hands
 * out a single shared loader, and both load methods are synchronized on it.
 */
package com.quarilix.smartforms.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;

public class NdSmartFormsApplicationConfigLoader extends NdDynObjConfigLoader {

	private static NdSmartFormsApplicationConfigLoader instance;

    protected NdSmartFormsApplicationConfigLoader() {
		this((NdClassLoadingContext)null);
	}
	
	
	protected NdSmartFormsApplicationConfigLoader(NdClassLoadingContext classLoadingContext) {
		super(classLoadingContext);
        // Adds this package's "Nd" prefix to the class search prefixes kept by the base loader.
        this.addClassSearchPrefix("com.quarilix.smartforms.config.Nd");
	}

	public static NdSmartFormsApplicationConfigLoader getDefaultServiceConfigLoader() {

        return getDefaultServiceConfigLoader((NdClassLoadingContext)null);
	}

	public static NdSmartFormsApplicationConfigLoader getDefaultServiceConfigLoader(NdClassLoadingContext classLoadingContext) {
		
		// Once the instance exists, the argument is ignored: a later call with a different context
		// still gets the loader built on the first call.
		if (instance != null) {
			return instance;
		}
        if (classLoadingContext == null) {
		    instance = new NdSmartFormsApplicationConfigLoader(new NdDefaultClassLoadingContext());
        } else {
            instance = new NdSmartFormsApplicationConfigLoader(classLoadingContext);
        }
		return instance;
	}

	/**
	 * Failures of any kind are printed and swallowed, so a null result means either that no object
	 * matched or that parsing or creation failed.
	 */
	public synchronized NdSmartFormsApplicationConfig load(String buf) {
	    
		NdSmartFormsApplicationConfig result = null;
		
		try {
			NdDynObjObject[] list = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(buf).getDynObjObjects();
            for (int i = 0; i < list.length; i++) {
                if (list[i].getDynObjClass().getName().endsWith("SmartFormsApplicationConfig")) {
                    result = (NdSmartFormsApplicationConfig)this.create(list[i]);
                    break;
                }
            }
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		return result;
    }

    /**
     * Unlike the String version, this one lets parse and creation exceptions propagate to the
     * caller.
     */
    public synchronized NdSmartFormsApplicationConfig load(InputStream buf) throws Exception {
        
		NdSmartFormsApplicationConfig result = null;
		NdDynObjModel model = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(buf);
		
		NdDynObjObject[] list = model.getDynObjObjects();
		
		for (int i = 0; i < list.length; i++) {
    		if (list[i].getDynObjClass().getName().endsWith("SmartFormsApplicationConfig")) {
                result = (NdSmartFormsApplicationConfig)this.create(list[i]);
                break;
            }
        }
		return result;
	}

}
