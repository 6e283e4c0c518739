/*
 * Base class for named, serializable configuration items that are read from and written to an
 * NdDynObjObject structure. readResource passes this object and the source to the default config
 * loader, and writeResource has the default writer build a new NdDynObjObject from it. Both turn
 * the checked reflection and class-loading exceptions of those calls into an unchecked
 * NdRomConfigRuntimeException that keeps the cause, so callers declare nothing.
 */
package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public abstract class NdRomServiceConfig implements Serializable, NdDynObjConfigItem {
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName( String aName ) {
		name = aName;
	}
	
	public void readResource(NdDynObjObject atop) {
		try {
			NdRomConfigLoader.getDefaultRomConfigLoader().readResource(this, atop);
		} catch (InvocationTargetException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (InstantiationException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (IntrospectionException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new NdRomConfigRuntimeException(e);
		}
	}

	public NdDynObjObject writeResource() {
		NdDynObjObject result = null;
		try {
			result = NdRomConfigWriter.getDefaultRomConfigWriter().writeResource(this);
		} catch (InvocationTargetException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (InstantiationException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (IntrospectionException e) {
			throw new NdRomConfigRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new NdRomConfigRuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Returning true for every key means every key is used unless a subclass overrides this.
	 */
	public boolean useInConfig( String key ) {
		return true;
	}
}
