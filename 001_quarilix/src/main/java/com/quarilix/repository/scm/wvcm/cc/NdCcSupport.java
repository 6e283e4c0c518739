package com.quarilix.repository.scm.wvcm.cc;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.wvcm.stp.StpLocation;
import com.ibm.rational.wvcm.stp.cc.CcFile;
import com.ibm.rational.wvcm.stp.cc.CcResource;

import java.io.IOException;

import javax.wvcm.Resource;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

/**
 * A set of utility methods that benefit WVCM providers managing Clearcase
 * resources.
 */
public class NdCcSupport {
	
	/**
	 * Returns the <code>CopyAreaFile</code> for the specified resource.
	 */
	public static CopyAreaFile getCopyAreaFile(CcResource resource)
	  throws IOException, WvcmException {
		StpLocation loc = resource.stpLocation();
		// Workspace resources are read from their client path and are cast to CcFile. Other
		// resources use the file of their location.
		if (loc.getNamespace() == StpLocation.Namespace.WORKSPACE) {
			return new CopyAreaFile(((CcFile)resource).getClientPath());
		}
		else {
			return new CopyAreaFile(loc.getFile());
		}
	}
	
	public static boolean isCopyAreaFileVersioned(CopyAreaFile fileRef) 
		throws IOException {
		// A nil object id means the file is not a VOB element.
		return fileRef.getOid().isNil() ? false : true;		
	}
	
	public static CopyAreaFile createCopyAreaFile(CcResource resource) throws WvcmException{
		CopyAreaFile file = null;
		try {
			file = NdCcSupport.getCopyAreaFile(resource);
			// Returns null for unversioned files. Callers treat null as "skip this resource".
			return isCopyAreaFileVersioned(file) ? file : null;
		}
		catch (IOException e) {
			throw makeWvcmException(e.getMessage(), resource, ReasonCode.NOT_FOUND, e);
		}
	}
	
	/**
	 * Returns whether or not a file is checked out.
	 */
	public static boolean isCheckedOut(CcResource resource)
		throws WvcmException {
		try {
			CopyAreaFile file = createCopyAreaFile(resource);
			if (file == null)
				return false;
			return file.isCheckedout();
		} catch (IOException e) {
			throw makeWvcmException(e.getMessage(), resource, 
					ReasonCode.NOT_FOUND, e);
		}
	}

	/**
	 * Make an instance of <code>WvcmException</code>. If the supplied <code>exception</code>
	 * is a <code>WvcmException</code> then return that exception. Otherwise return a new
	 * <code>WvcmException</code> wrapping it.
	 * @param description
	 * @param resource
	 * @param reasonCode
	 * @param exception
	 * @return exception
	 */
	public static WvcmException makeWvcmException(String description, 
			Resource resource, ReasonCode reasonCode, 
			Exception exception) {
		// Passing a WvcmException through avoids wrapping it twice.
		if (exception instanceof WvcmException)
			return (WvcmException)exception;
		return new WvcmException(description, resource, reasonCode, new Exception[] {exception});
	}
}
