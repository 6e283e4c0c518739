package com.quarilix.rma;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.repository.file.NdFileRepositoryItem;
import com.quarilix.system.NdLog;
import com.quarilix.template.engine.NdContemporaryRepositoryItemLoadingStrategy;
import com.quarilix.template.engine.NdDefaultRepositoryItemLoadingStrategy;
import com.quarilix.template.engine.NdInstanceNotReferencedException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdRepositoryItemLoadingContext;
import com.quarilix.template.engine.NdRepositoryOperationsSupport;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;

import java.net.URLEncoder;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

public class NdRMASupport
{
	/**
	 * Attached to a loaded root instantiation; any value or structure change flags as changed
	 * every view whose session root is this same instantiation.
	 */
	static class RootInstanceListener implements NdInstantiationModelListener
	{
		HttpSession session;
		
		public RootInstanceListener (HttpSession session)
		{
			this.session = session;
		}
		
		public void valueChanged (NdValueChangedEvent event) throws NdInstantiationException
		{
			 markFileChanged ((NdInstantiationElement)event.getSource ());
		}
		
		public void structureChanged (NdStructureChangedEvent event) throws NdInstantiationException
		{
			 markFileChanged ((NdInstantiationElement)event.getSource ());
		}
		
		private void markFileChanged (NdInstantiationElement element)
		{
			NdInstantiation instantiation = element.getInstantiation ();
			
			// Reference identity, not equality: when both views share one instance (reused from
			// the other window), one edit sets both flags.
			if (instantiation == (NdInstantiation)session.getAttribute ("com.quarilix.session.rootInstanceviewA"))
				session.setAttribute ("com.quarilix.session.fileChangedviewA", "true");
			if (instantiation == (NdInstantiation)session.getAttribute ("com.quarilix.session.rootInstanceviewB"))
				session.setAttribute ("com.quarilix.session.fileChangedviewB", "true");
		}
	}
	
	/**
	 * Sets the correspondent session attributes with the correspondent values of which is given too.
	 * 
	 * @param session used to store the root instance and sets correspondent session attributes.
	 * @param toOpenName name of the instantiation to open.
	 * @param instanceName name of the currently loaded instantiation.
	 * @param displayName name of the file displayed.
	 * @param path sub-instance path.
	 * @param view identifier of the currently viewed window. 
	 */	
	public static void setRoot (HttpSession session, String toOpenName, String instanceName, String displayName, String path, String view, String version) throws JspException 
	{
		// The public entry point without promotion; the promote path is reached only through the
		// overload below.
		boolean currentVersion = false;
		setRoot(session, toOpenName, instanceName, displayName, path, view, version, currentVersion);
	}
	
	/**
	 * Sets the correspondent session attributes with the correspondent values of which is given too.
	 * 
	 * @param session used to store the root instance and sets correspondent session attributes.
	 * @param toOpenName name of the instantiation to open.
	 * @param instanceName name of the currently loaded instantiation.
	 * @param displayName name of the file displayed.
	 * @param path sub-instance path.
	 * @param view identifier of the currently viewed window.
	 * @param version version of the instantiation to load; empty for the current state, that is loaded from the local data storage.
	 */	
	public static void setRoot (HttpSession session, String toOpenName, String instanceName, String displayName, String path, String view, String version, boolean promoting) throws JspException
	{
		// Get the template manager; fail if it was not configured.
		NdTemplateManager templateManager = (NdTemplateManager)session.getAttribute ("com.quarilix.session.templateManager");
		// A template manager must already be in the session; nothing can be loaded without it.
		if (templateManager == null)
			throw new JspException (NdStrings.getString ("NoTemplateManagerError"));
			
		NdRepository repository = templateManager.getRepository ();
		NdRepositoryVersionManager repositoryVersionManager = repository.getRepositoryVersionManager ();
		// Kept as the string "true"/"false" because it is stored as a session attribute; later
		// steps only ever lower it to "false".
		String fileIsWritableAndVersionable = "true";
		NdInstantiation instance = null;

		try
		{
			// Make repository entry names for repository entry access.
			NdRepositoryEntryName entryNameToOpen = NdRepositorySupport.getEntryName(repository, toOpenName);
			NdRepositoryEntryName entryNameInstanceName = NdRepositorySupport.getEntryName(repository, instanceName);

			// Check if the requested instantiation has already been loaded for the second window
			if (!promoting)
			{
				String secondView;
				if (view.equals ("viewA"))
					secondView = "viewB";
				else
					secondView = "viewA";
				String secondVersion = (String) session.getAttribute ("com.quarilix.session.rootInstanceVersion" + secondView);
				
				if ( (version != null) && (version.equals (secondVersion)))
				{
					instance = (NdInstantiation)session.getAttribute ("com.quarilix.session.rootInstance" + secondView);
					if (instance != null)
					{
						String fileChanged = (String)session.getAttribute ("com.quarilix.session.fileChanged" + secondView );
						// The copied flag keeps this view's changed state in step with the shared
						// instance.
						session.setAttribute ("com.quarilix.session.fileChanged" + view, (String)fileChanged);
					}
				}
			}
			
			if (instance == null) // not loaded
			{
				// A null or empty version means the working copy from local storage, which starts
				// out unchanged.
				if ((version == null) || (version.length () == 0))
				{
					String isCurrentVersion = "true";
						
					// Load the current version from the local storage
					instance = templateManager.loadInstantiation (toOpenName);
					instance.addListener (new RootInstanceListener (session));
					session.setAttribute ("com.quarilix.session.fileChanged" + view, "false");
				}
				else
					{
					String isCurrentVersion = "false";
					
					// Load the workspace version specified
					NdRepositoryItemLoadingContext loadingContext = new NdRepositoryItemLoadingContext(templateManager.getRepository (), entryNameInstanceName, version);
					// Promotion loads with the default strategy; viewing a version loads with the
					// contemporary strategy.
					if (promoting)
						loadingContext.setStrategy(new NdDefaultRepositoryItemLoadingStrategy());
					else
						loadingContext.setStrategy(new NdContemporaryRepositoryItemLoadingStrategy());
					instance = templateManager.loadInstantiation (entryNameToOpen, loadingContext);
					
					if (promoting)
					{
						// Post-promote runs only when the whole file is opened, not a sub-instance
						// path.
						if ((path == null) || (path.length () == 0))
						{
							// Promote
							NdRepositoryOperationsSupport.postPromote (templateManager, instance, instanceName);
						}
						// Add a structure listener that remembers that the file has been changed.
						// This is not done for contemporary version because it is already up to date at this time.
						instance.addListener (new RootInstanceListener (session));
						// A promoted instance starts out marked changed, so it is treated as
						// needing a save.
						session.setAttribute ("com.quarilix.session.fileChanged" + view, "true");
					}
					else
						session.setAttribute ("com.quarilix.session.fileChanged" + view, "false");					
				}
			}
			
			// Editability is only checked for the working copy or a promotion; any other version
			// is always read only.
			if ((version == null) || (version.length () == 0) || promoting)
			{
				fileIsWritableAndVersionable = "true";
				
				// Check if the file should be open in read only mode
				String openReadOnly = (String)session.getAttribute ("open-read-only");
				// A missing "open-read-only" attribute counts as read-write.
				if (("read-write".equals (openReadOnly)) || (openReadOnly == null))
				{
					NdRepositoryItem repositoryItem = (NdRepositoryItem)repository.lookupRepositoryEntry (entryNameInstanceName);
					
					// Check if file is writeable
					if (repositoryItem instanceof NdFileRepositoryItem)
					{
						// A file-backed item that cannot be written on disk is shown read only.
						if (!((NdFileRepositoryItem)repositoryItem).getFile ().canWrite ())
							fileIsWritableAndVersionable = "false";
					}

					// Check if file is versionable and checked out by this user
					NdRepositoryAuthorizationManager repositoryAuthorizationManager = repository.getRepositoryAuthorizationManager ();
					try
					{
						// Refused authorization only lowers the flag; the instance is still loaded
						// for viewing.
						repositoryAuthorizationManager.checkAuthorizationRequest (new NdRepositoryItemContentWriteAuthorizationRequest(repository, repositoryItem, null));
					}
					catch (NdRepositoryAuthorizationException e)
					{
						fileIsWritableAndVersionable =  "false";
					}
					if (repositoryVersionManager != null)
					{
						NdRepositoryVersionStatusResultSet statusInfo = repositoryVersionManager.getStatusInfo(repositoryItem);
						// Under version control the file is editable only if this user created it
						// locally or has it checked out.
						if (!statusInfo.isLocallyCreatedByThisUser() && !statusInfo.isCheckedOutByThisUser())
							fileIsWritableAndVersionable = "false";
					}
				}
				else
					fileIsWritableAndVersionable = "false";
			}
			else
				fileIsWritableAndVersionable = "false";
			
			// Get the specified subinstance
			if ((repositoryVersionManager != null) && ((path != null) && (path.length () > 0)))
			{
				// The incoming path is replaced by the path of the first source entry whose name
				// matches instanceName.
				NdSourceInfo[] fileInstantiations = NdSourceInfoCollector.collect(instance);
				boolean notReferencedFlag = true;

				for (int i=0; i < fileInstantiations.length; i++)
				{
					if (NdRepositorySupport.areEntryNamesEqual (((NdInstantiationSourceInfo)fileInstantiations [i]).getRepositoryEntryName(),entryNameInstanceName))
					{
						path = ((NdInstantiationSourceInfo)fileInstantiations [i]).getPath();
						notReferencedFlag = false;
						break;
					}
				}
				if (notReferencedFlag) 
				{
					// No source entry references instanceName: the session is reset to the whole
					// toOpenName working copy in viewA before the error is raised.
					setRoot (session, toOpenName, toOpenName, toOpenName, "", "viewA", "");
					String versionName;
					// The message shows the localized working-copy label when no version was
					// given.
					if ((version == null) || (version.length () == 0))
						versionName = NdStrings.getString ("WorkingCopy");
					else
						versionName = version;
					throw new NdInstanceNotReferencedException(NdStrings.formatWithTwoArgs("SubInstanceNotReferenced", versionName, toOpenName));
				}
			}
		
		}	
		catch (NdInvalidInstantiationException e)
		{
			// Each specific type is caught ahead of the Exception catch-all so it keeps its own
			// message; displayName identifies the file to the user.
			throw new JspException (NdStrings.formatWithTwoArgs ("ErrorWhileLoadingInstantiationFile", displayName, e.toString ()));
		}
		catch (NdTemplateException e)
		{
			throw new JspException (NdStrings.formatWithTwoArgs ("ErrorWhileCompilingTemplateFile", displayName, e.toString ()));
		}
		catch (NdInstanceNotReferencedException e)
		{
			// Rethrown as is, so the catch-all below does not wrap it.
			throw e;
		}
		catch (Exception e)
		{
			throw new JspException (NdStrings.formatWithTwoArgs ("ErrorWhileLoadingInstantiationFile", displayName,e.toString ()));
		}
		
		// Remember the root instance.
		session.setAttribute ("com.quarilix.session.rootInstanceToOpenName", toOpenName);
		session.setAttribute ("com.quarilix.session.rootInstanceName", instanceName);
		session.setAttribute ("com.quarilix.session.rootInstanceDisplayName", displayName);
		session.setAttribute ("com.quarilix.session.rootInstancePath" + view, path);
		session.setAttribute ("com.quarilix.session.rootInstance" + view, instance);
		session.setAttribute ("com.quarilix.session.rootInstanceIsEditable" + view, fileIsWritableAndVersionable);
		// A promoted instance is recorded with an empty version, so it is handled as the working
		// copy afterwards and can be shared with a view opened on the working copy.
		if (promoting)
			session.setAttribute ("com.quarilix.session.rootInstanceVersion" + view, "");
		else
			session.setAttribute ("com.quarilix.session.rootInstanceVersion" + view, version);
			
		// Logging is optional and skipped when no log is in the session.
		NdLog log = (NdLog)session.getAttribute ("com.quarilix.session.log");
		if (log != null)
			log.writeln (NdStrings.formatWithArg ("SettingRootInstance", instanceName));
	}
	
	/**
	 * Saves changes made into the root instance.
	 * 
	 * @param session used to get the root instance and store new information to it.
	 * @param view identifier to retrieve the correspondent root instance of the window to be saved.
	 */	
	public static void commit (HttpSession session, String view) throws JspException, NdTemplateException, NdRepositoryException, NdInstantiationException
	{
		
		NdTemplateManager templateManager = (NdTemplateManager)session.getAttribute ("com.quarilix.session.templateManager");
		if (templateManager == null)
			throw new JspException (NdStrings.getString ("NoTemplateManagerError"));
		
		NdRepository repository = templateManager.getRepository ();
		repository.getRepositoryEntryNameManager ();
		repository.getRepositoryVersionManager ();		
		
		String instanceName =  (String)session.getAttribute ("com.quarilix.session.rootInstanceName");
		NdInstantiation instance =  (NdInstantiation)session.getAttribute ("com.quarilix.session.rootInstance" + view);

		String path = (String)session.getAttribute ("com.quarilix.session.rootInstancePath" + view);
		// With a sub-instance path, only that sub-instance is saved, as a standalone instantiation
		// named by the short name of instanceName.
		if ((path != null) && (path.length () > 0))
		{
			NdStructuredInstance structured = (NdStructuredInstance)instance.safeLookup (path);
			instance = structured.cloneAsInstantiation();
			instance.setName(NdRepositorySupport.getEntryShortName(repository, instanceName));
		}
		// Save the current version of the instantiation
		NdRepositoryOperationsSupport.save (templateManager, instance, instanceName);
	}
	
	/**
	 * Transforms correspondent URL-unfriendly characters of the received string to their URL-encoded form.
	 * 
	 * @param string string to convert for URLs.
	 */	
	public static String encodeUrl (String string)
	{
		// Uses the platform default charset; spaces become '+'.
		return URLEncoder.encode (string);
	}
	
	/**
	 * Transforms correspondent HTML unfriendly characters of the received string to equivalent unambiguous representations for those characters.
	 * 
	 * @param string string to convert for HTML.
	 */	
	public static String encodeHtml (String string)
	{
		// Null gives a single space, not an empty string.
		if (string == null)
			return " ";
			
		StringBuffer encoded = new StringBuffer ();
		int length = string.length ();
		for (int i = 0; i < length; i++)
		{
			char c = string.charAt(i);
			// Both quote kinds are escaped so the result fits inside either kind of quoted
			// attribute. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
			switch (c)
			{
				case '<':
				{
					encoded.append ("&lt;");
					break;
				}
				case '>':
				{
					encoded.append ("&gt;");
					break;
				}
				case '&':
				{
					encoded.append ("&amp;");
					break;
				}
				case '\"':
				{
					encoded.append ("&quot;");
					break;
				}
				case '\'':
				{
					encoded.append ("&#39;");
					break;
				}
				default:
				{
					encoded.append (c);
					break;
				}
			}
		}
		return encoded.toString ();
	}

	/**
	 * Transforms correspondent Javascript unfriendly characters of the received string to equivalent unambiguous representations for those characters.
	 * 
	 * @param string string to convert for Javascript.
	 */	
	public static String encodeJavascript (String string)
	{
		// Escapes for a JavaScript string literal in either quote style. Example: It's, then a
		// newline, becomes It\'s\n; a carriage return becomes \r. Other control characters pass
		// through unchanged.
		StringBuffer encoded = new StringBuffer ();
		for (int i = 0; i < string.length (); i++)
		{
			char c = string.charAt(i);
			switch (c)
			{
				case '\n':
				{
					encoded.append ("\\n");
					break;
				}
				case '\r':
				{
					encoded.append ("\\r");
					break;
				}
				case '\"':
				{
					encoded.append ("\\\"");
					break;
				}
				case '\'':
				{
					encoded.append ("\\\'");
					break;
				}
				// Backslashes are doubled so ones already in the input are not read as the start
				// of an escape.
				case '\\':
				{
					encoded.append ("\\\\");
					break;
				}
				default:
				{
					encoded.append (c);
					break;
				}
			}
		}
		return encoded.toString ();
	}
}
