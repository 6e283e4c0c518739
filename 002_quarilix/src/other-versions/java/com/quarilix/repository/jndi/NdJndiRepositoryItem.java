package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;

import java.text.DateFormat;
import java.util.Date;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/** The
*   <code>NdJndiRepositoryItem</code>
*  class represents a repository item of a JNDI repository.
* For attribute-based repositories the
*	<code>NdJndiRepositoryItem</code>
	implementation
* assumes that the
LDAP server schema supports the innovatorItemContent and
innovatorLastModified attributes.
*/

public  class NdJndiRepositoryItem extends NdJndiRepositoryEntry implements NdRepositoryItem {

	//****************************************************************************
	// Implementation of NdRepositoryItem interface
	//****************************************************************************

    NdJndiRepositoryItem(NdJndiRepositoryDirectory inDirectory,
            NdRepositoryEntryName inName,Object inRepEntry) {
			
		// All state lives in the entry; an item adds only content, date, deletion and creator
		// access.
		super (inDirectory,inName,inRepEntry);
		
	}
    /**
     * Retrieves the item content. The Java implementations
     * might need to check that entity has read lock
     * and that user is authorized to perform that operation.
     * If the check fails the function throws an exception.
     * Finally returns item content as a NdRepositoryItemContent
     * object.
     */
    public NdRepositoryItemContent getContent() throws NdRepositoryException {
        
		
		String contentInfo = "";
		


		// Stays null until the lock is acquired, so the finally block releases only a lock
		// actually taken.
		NdRepositoryImplicitLock lockImpClock = null;
		
		// Acquire implicit lock on the entry
		try
        {
        	// Get access to the repository and lock the item
        	// before retrieval of the data starts.
        	NdJndiRepository repository = getRepository();
			
			// The lock is taken before authorization and the read. Items in the directory named
			// "__Attic" skip the read authorization check.
			lockImpClock = repository.getRepositoryImplicitLockManager().acquireLock(this);
			
			// Check that user is allowed to perform operation,
			// except for items in the attic
			if ( !getDirectory().getName().equals("__Attic") ) {
				// Check authorization
				getRepository().getRepositoryAuthorizationManager().
				checkAuthorizationRequest(new NdRepositoryItemContentReadAuthorizationRequest(getRepository(),this));
			
			}
			
			// Read the content depending on the repository type
			String repositoryType = getRepository().getRepositoryType();
			
			// "attribute-based" reads innovatorItemContent. "referenceable-based" takes the
			// content from the item data held as this entry's object, and the cast failure becomes
			// CouldNotReadContent. Other types return "".
			if (repositoryType.equals("attribute-based")) {
				
				Attributes attributes = 
					((DirContext)getRepDirContext()).getAttributes(getRepName(),CONTENT_ATTRIBUTES);
		
				if (attributes == null) {
					throw new NdJndiEntryRepositoryException(
						NdStrings.format("CouldNotFindContentAttribute",getName()), this);
				}
		
				// Get innovator item content attribute from LDAP server
				
				Attribute contentAttria = attributes.get(CONTENT_ATTRIBUTE_NAME);
				
				// Prepare return value
				contentInfo = (String)contentAttria.get();
	
			} else if (repositoryType.equals("referenceable-based")) {
			
				// Get item data object that contains item contant
				contentInfo = ((NdJndiRepositoryItemData)getRepEntry()).getItemContent();

			}
			
		} catch (NdRepositoryException nds) {
			// Repository exceptions, such as an authorization refusal, pass through unchanged;
			// only other failures are wrapped with the entry name.
			throw nds;
			
		} catch (Exception efile) {
			throw new NdJndiEntryRepositoryException(
				NdStrings.format("CouldNotReadContent",getName()),
				this, efile);
		
		} finally {
			// Make sure that we have released implicit lock
			if (lockImpClock != null) {	
					getRepository().getRepositoryImplicitLockManager().releaseLock(lockImpClock);
			}
		}
		
     	// The content is returned with an empty first argument; unknown repository types return ""
     	// as data.
     	return new NdRepositoryItemContent("",contentInfo);
    }

    
	/**
        Sets the item content. The Java implementations
        might check that item is locked and
        throws an exception if that is not the case. The repository
        might also check if user is allowed to perform that operation.
        If the check fails the function throws an exception.
        Only the data of the NdRepositoryItemContent object is saved,
        without encoding or comment.

        @param ndfileContent File content object
    */
    public void setContent(NdRepositoryItemContent ndfileContent) throws NdRepositoryException{

		NdRepositoryImplicitLock lockImpClock = null;
			
		// Acquire implicit lock on the entry
		try { 
			// Get access to the repository and lock the item
			 // before modification of the data starts.
			NdJndiRepository repository = getRepository();
            
            // The order is lock, authorization (skipped in "__Attic"), write-mode check, then
            // write, all under the implicit lock.
            lockImpClock = repository.getRepositoryImplicitLockManager().acquireLock(this);
			
        	// Check that user is allowed to perform operation,
        	// except for items in the attic
        	if ( !getDirectory().getName().equals("__Attic") ) {
        		// Check authorization
        		getRepository().getRepositoryAuthorizationManager().
        		checkAuthorizationRequest(new NdRepositoryItemContentWriteAuthorizationRequest(getRepository(),this,ndfileContent));
        	
        	}
			
			// Check if repository is in write mode
			checkWriteMode();
			
			String repositoryType = getRepository().getRepositoryType();
			
			if (repositoryType.equals("attribute-based")) {
				
				// Both attributes are fetched so that one REPLACE modification updates content and
				// modification date together.
				Attributes attributes = 
					((DirContext)getRepDirContext()).getAttributes(getRepName(),CONTENT_AND_MODIFIED_ATTRIBUTES);
		
				if (attributes == null) {
					throw new NdJndiEntryRepositoryException(
						NdStrings.format("CouldNotFindContentAttribute",getName()), this);
				}
		
				// Replace innovator item content attribute
				
				attributes.remove(CONTENT_ATTRIBUTE_NAME);
				attributes.put(CONTENT_ATTRIBUTE_NAME,ndfileContent.getData());
				
				// Set modification date attribute as well
				attributes.remove(MODIFIED_ATTRIBUTE_NAME);
				// The date is written with DateFormat.getInstance() (default locale, SHORT date
				// and time, no seconds). getLastModified parses with the same formatter, so both
				// must stay in step.
				attributes.put(MODIFIED_ATTRIBUTE_NAME,DateFormat.getInstance().format(new Date()));
				
				// modify attribute
				((DirContext)getRepDirContext()).modifyAttributes(getRepName(),DirContext.REPLACE_ATTRIBUTE,attributes);
			
			} else if (repositoryType.equals("referenceable-based")) {
			
				// set item data object that contains item contant
				((NdJndiRepositoryItemData)getRepEntry()).setItemContent(ndfileContent.getData());

				// The updated data object is turned back into a binding by the repository's entry
				// factory and rebound under the same name, replacing the old binding.
				Object bindingsObj = getRepository().getRepositoryEntryFactory().getObjectReference(getRepName(),getRepDirContext(),getRepEntry());
				
				// Rebind the entry with the updated data
				getRepDirContext().rebind(getRepName(),bindingsObj);		
			}
		} catch (NdRepositoryException nds) {
			throw nds;
		} catch (Exception efile) {
			throw new NdJndiEntryRepositoryException(
				NdStrings.format("CouldNotWriteContent",getName()),
				this,
				efile);
		} finally {
			// Release implicit lock
			if (lockImpClock != null) {	
				getRepository().getRepositoryImplicitLockManager().releaseLock(lockImpClock);

			}
		
		}
		
		// Fire item changed event
		NdJndiRepositoryEntryChangedEvent nde = new NdJndiRepositoryEntryChangedEvent(getRepository(),this,tryGetRepName());
        // Fires only after a successful write and after the lock is released. Its physical
        // description comes from tryGetRepName, or "" if that fails.
        getRepository().fireRepositoryEvent(nde);

 	}
    
    /** Gets the most recent modification date of the  item
    represented by this repository entry object. The returned
    object is Date object */
    public java.util.Date getLastModified() 
	throws NdRepositoryException {

		NdRepositoryEntryAttribute[] attributes = 
				getDirectory().getRepositoryEntryAttributes(this,MODIFIED_ATTRIBUTES);

		// Expects the directory to return the modified attribute as the first element.
		String modification = attributes[0].getAttbValue();
		
		try {
				// The stored text must be in the SHORT format written by setContent and
				// setLastModified; otherwise the raw text is reported.
				return DateFormat.getInstance().parse(modification);
		} catch (Exception exception) {
			throw new NdRepositoryException(
				NdStrings.format("IllegalFormatOfLastModifiedDate",modification));
		}
	}
   
	 public void setLastModified(java.util.Date dtTime) throws NdRepositoryException {

		NdRepositoryImplicitLock lockImpILock = null;
			
		try {
		
			NdJndiRepository repository = getRepository();
		
			// Unlike setContent, this writes through the DirContext whatever the repository type,
			// and only NamingException is wrapped.
			lockImpILock = repository.getRepositoryImplicitLockManager().acquireLock(this);
		
			Attributes attributes = ((DirContext)getRepDirContext()).
			getAttributes(getRepName(), MODIFIED_ATTRIBUTES);

			// Set new value of the last modified attribute 
			
			attributes.remove(MODIFIED_ATTRIBUTE_NAME);
			attributes.put(MODIFIED_ATTRIBUTE_NAME,DateFormat.getInstance().format(dtTime));
			
			((DirContext)getRepDirContext()).modifyAttributes(getRepName(),
				DirContext.REPLACE_ATTRIBUTE, attributes);
        } catch (NamingException exception) {
			throw new NdRepositoryException(exception);
			
		} finally {
			if (lockImpILock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(lockImpILock);
			}
		}
        
	}
    
    /** Returns true if the item is marked as deleted. */
    public boolean isDeleted() throws NdRepositoryException {
    
    	
    	// An item counts as deleted only when innovatorItemDeletedFlag equals the marker exactly.
    	// A missing, empty or other value reads as not deleted.
    	String[] labels = new String[]{"innovatorItemDeletedFlag"};
		
		NdRepositoryEntryAttribute[] cprAttributes = getDirectory().getRepositoryEntryAttributes(this,labels);

		if (
			(cprAttributes != null) && 
			(cprAttributes.length > 0) &&
			("com.quarilix.item.flag.deleted".equals(cprAttributes[0].getAttbValue()))) {
			return true;
		
		} else {
			return false;
		}
      
    }
    /** Marks the item as deleted or undeletes the object. */
    public void setDeleted(boolean bDeleted) throws NdRepositoryException {
	
    	// Set item deletion attribute to the deleted flag
    	// or to an empty value
    	String isDeleted = "";
    	
    	// Undeleting writes an empty value rather than removing the attribute, which isDeleted
    	// reads as not deleted.
    	if (bDeleted) {
    		isDeleted = "com.quarilix.item.flag.deleted";
    	}
    		NdRepositoryEntryAttribute cprAttribute = new NdRepositoryEntryAttribute("innovatorItemDeletedFlag",isDeleted);
    		
    	NdRepositoryEntryAttribute[] cprAttributes = new NdRepositoryEntryAttribute[] {cprAttribute};
    	
    	getDirectory().setRepositoryEntryAttributes(this,cprAttributes);

    
    }

    /**
     * Always true; no per-user check is made here.
     */
    public boolean isReadable() throws NdRepositoryException {
    
    	return true;
    	}
    /**
     * Always true; write permission is enforced by the authorization request in setContent
     * instead.
     */
    public boolean isWritable() throws NdRepositoryException {
    
    	return true;

    }

	
    public String getCreationUserId() throws NdRepositoryException {
    
    	String[] labels = new String[]{"innovatorItemCreationId"};
		
		// Returns null when the directory gives back no attribute.
		NdRepositoryEntryAttribute[] cprAttributes = getDirectory().getRepositoryEntryAttributes(this,labels);

		if (
			(cprAttributes != null) && 
			(cprAttributes.length > 0)) {
			return cprAttributes[0].getAttbValue();
		
		} else {
			return null;
		}
      
    }
    
    //*******************************************
    // Constants
    //*******************************************
    /** LDAP attribute name of the item content */
 	private static final String ITEM_CONTENT_NAME = "innovatorItemContent";
	/** LDAP attribute name of the last modified date */
	private static final String LAST_MODIFIED_NAME = "innovatorLastModified";

    // Constants that describe attributes that are retrieved from LDAP server
    /** LDAP attribute list constant */
	private static final String[] CONTENT_ATTRIBUTES = new String[]{ITEM_CONTENT_NAME};
	/** LDAP attribute name constant */
	private static final String CONTENT_ATTRIBUTE_NAME = "innovatorItemContent";

    // Constants that describe attributes that are retrieved from LDAP server
    /** LDAP attribute list constant */
	private static final String[] CONTENT_AND_MODIFIED_ATTRIBUTES = new String[]{ITEM_CONTENT_NAME,LAST_MODIFIED_NAME};

	/** LDAP attribute list constant */
	private static final String[] MODIFIED_ATTRIBUTES = new String[]{LAST_MODIFIED_NAME};
	/** LDAP attribute name constant */
	private static final String MODIFIED_ATTRIBUTE_NAME = "innovatorLastModified";
    
}
