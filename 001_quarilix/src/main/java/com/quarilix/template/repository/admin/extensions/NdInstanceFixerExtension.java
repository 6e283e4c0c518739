/*
 * Fixes template instantiations in project items, using NdInstantiationFixer to find the needed
 * fixes, apply them and save the item, and checks versioned items out before the change and, with
 * -autoCheckIn, back in afterwards. execute reads the arguments: with -projectLocation only that
 * project is fixed; otherwise fixWorkspaceEntries walks the whole workspace and fixes every entry
 * whose "type" attribute is "Project". fixProject walks each project directory through
 * fixDirectoryEntries, which recurses into subdirectories except /system and container
 * directories. The walk relies on shared fields: context, set by execute and used for all
 * reporting; attributes, reloaded for each entry before it is read; and allSucceeded, cleared by
 * recordError and recordWarning. Per-entry failures are recorded and the walk goes on, instead of
 * aborting.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplatePath;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdLocalizedConstants;

public class NdInstanceFixerExtension implements NdRomAdminAutoFixer
	{
		////////////////////////////////////////////////////////////////////////////
		//	Private Constants
		
		private static final String SYSTEM_ROOT = "/system"; 
		/**
		 * The ATTR_ constants below are positions in this list and index the attributes array
		 * loaded for these names, so adding or reordering names means updating those constants
		 * together.
		 */
		private static final String[] ATTRIBUTE_NAMES = new String[]
			{
				"containerInstanceStorageName",
				"contentType",
				"type",
				"isSeparateStoredSubInstance"
			};
		
		private static final int ATTR_CONTAINER_STORAGE_NAME = 0;
		private static final int ATTR_CONTENT_TYPE = 1;
		private static final int ATTR_TYPE = 2;
		private static final int ATTR_SEPARATE_STORED = 3;
		
		////////////////////////////////////////////////////////////////////////////
		//	Private Fields
		
		private NdRepositoryEntryAttribute[] attributes;
		private NdWorkspace workspace;
		private NdTemplateManager templateManager;
		/**
		 * Set at the start of execute; addFixedInstanceInfo, recordError and recordWarning report
		 * through it, so they can only run after execute has stored it.
		 */
		private NdRomAdminExtensionContext context;
		private NdLocation rootLocation;
		/**
		 * Reset to false at each execute and set only when -autoCheckIn appears among the
		 * arguments.
		 */
		private boolean autoCheckIn;
		
		/**
		 * recordError and recordWarning set this to false, and fixProject sets it back to true
		 * before each project, so it reflects only the project being processed.
		 */
		private boolean allSucceeded = true;
		
		////////////////////////////////////////////////////////////////////////////
		//	Helper Methods
		
		private void fixDirectoryEntries(NdPromDirectory dir, NdPromProject project) throws NdRomException
			{
				// Each entry is handled in its own try block, so an exception is recorded against
				// that entry's location and the loop continues with the next entry.
				NdRomEntry[] romEntries = dir.getEntries();
				for (int i = 0; i < romEntries.length; ++i)
					{
						try
							{
								NdWorkspaceEntry wsEntry = romEntries[i].getWorkspaceEntry();
								// Overwrites the shared attributes array, so every
								// getAttributeValue call for this entry must come after this load
								// and before the recursive call below, which reloads the array for
								// the subdirectory's entries.
								loadAttributes(wsEntry);
								
								if (romEntries[i] instanceof NdRomDirectory)
									{
										// recursively call this method on subdirectories
										// except if the subdirectory is the system directory
										// or is a container directory
										
										NdRomDirectory subDir = (NdRomDirectory)romEntries[i];
										NdRomDirectory subDirLoc = null;
										String containerDetails = getAttributeValue(ATTR_CONTAINER_STORAGE_NAME);
										
										// Descends only when the location is not exactly /system
										// and the directory has no containerInstanceStorageName
										// value; a container directory is skipped together with
										// everything below it.
										if ((!subDir.getLocation().toString().equals(SYSTEM_ROOT)) && (containerDetails == null))
											{
												fixDirectoryEntries((NdPromDirectory)subDir, project);
											}
									}
								else
									{
										NdPromItem item = null;
										NdInstantiation inst = null;
										
										// An entry counts as an instance only when contentType is
										// "Instance" and neither type is "Project" nor
										// isSeparateStoredSubInstance equals "true" in any case; a
										// missing attribute leaves the decision unchanged.
										boolean isInstance = false;
										
										NdPromEntry entry = (NdPromEntry)romEntries[i];
										
										// check if it is an instance, except if it is a project,
										// or if it contains separately stored sub instances
										
										String attbcontentType = getAttributeValue(ATTR_CONTENT_TYPE);
										if (attbcontentType != null)
											{
												if (attbcontentType.equals("Instance"))
													{
														isInstance = true;
													}
											}
										
	                                    String attbtype = getAttributeValue(ATTR_TYPE);
	                                    
										if(attbtype != null)
											{
												if(attbtype.equals("Project"))
													{
														isInstance = false;
													}
											}	
										
										String attdPreventSeparateStoredSubInstances = getAttributeValue(ATTR_SEPARATE_STORED);
										if(attdPreventSeparateStoredSubInstances != null)
											{
												if(attdPreventSeparateStoredSubInstances.equalsIgnoreCase( Boolean.TRUE.toString() ))
													{
														isInstance = false;
													}
											}
										
										if(isInstance)
											{
												try
													{
														if (entry instanceof NdPromItem)
															{
																item = (NdPromItem)entry;
																NdPromItemStorageContent itemContent = item.getItemStorageContent();
																if (!(itemContent instanceof NdInstantiation))
																	{
																		// items without an instantiation are skipped
																		continue;
																	}
																inst = (NdInstantiation)itemContent;
															}
													}
												catch (NdPromInvalidItemContentException e)
													{
														// When the content fails to load because of a
														// template link error, the instantiation is taken
														// from that exception so it can still be checked and
														// fixed.
														if (e.getException() instanceof NdTemplateLinkException)
															{
																NdTemplateLinkException te = (NdTemplateLinkException)e.getException();
																inst = te.getInstantiation();
															}
													}
												// Only a non-empty fix list leads to check-out,
												// fixing and saving; otherwise the entry is left
												// untouched.
												NdInstantiationFix[] neededFixes = NdInstantiationFixer.findNeededFixesInInstantiation(inst);
												if (neededFixes != null && neededFixes.length > 0)
													{
														// the versioned items holding the instances to fix, and the item
														// of the topmost instance, are checked out before the fixes are applied;
														// with -autoCheckIn they are checked in again afterwards
														
														NdPromItem[] promItemsOfFixedInsts = new NdPromItem[neededFixes.length];
														
														// checkedOut[i] records whether
														// promItemsOfFixedInsts[i] was checked out here, so
														// that only those items are checked in later.
														boolean[] checkedOut = new boolean[neededFixes.length];
														for (int iii = 0; iii < neededFixes.length; iii++)
															{
																NdPromInstance prominst = (NdPromInstance)neededFixes[iii].getInstantiation();
																
																NdInstantiationElement parentOfFixedInst = null;
																try
																	{
																		// Resolves the stored element that contains the fix
																		// path; if the path cannot be resolved, the catch
																		// below walks it segment by segment instead.
																		parentOfFixedInst = NdPromInstanceUtil.getStoredInstantiationElement(prominst, neededFixes[iii].getPath());
																		
																	}
																catch (NdInvalidPathRuntimeException e)
																	{
																		// walk the path and keep the last element that has source info
																		TemplatePath[] tp = TemplatePath.parse(neededFixes[iii].getPath(), prominst);
																		NdInstantiationElement lastInst = prominst;
																		NdInstantiationElement node = prominst;
																		for (int ii = 0; ii < tp.length; ii++)
																			{
																				// The walk stops at the first segment that cannot be
																				// looked up; lastInst is then the deepest element
																				// with source info found so far, or prominst itself
																				// when none has any.
																				node = node.lookup(tp[ii].toString());						
																				if (node == null)
																					{
																						break;
																					}
																				
																				NdInstantiationSourceInfo sourceInfo = (NdInstantiationSourceInfo)node.getSourceInfo();
		
																				if (sourceInfo != null)
																					lastInst = node;
																				
																			}
																		parentOfFixedInst = lastInst;
																	}
															
																
																// A structured sub-instance maps to the item it is
																// stored in, and a top-level instance to its own
																// item; any other element kind leaves the slot null,
																// so nothing is checked out for that fix.
																if (parentOfFixedInst instanceof NdStructuredInstance)
																	promItemsOfFixedInsts[iii] = NdPromInstanceUtil.lookupPromItemForSubInstance((NdStructuredInstance)parentOfFixedInst);
																else if (parentOfFixedInst instanceof NdPromInstance)
																	promItemsOfFixedInsts[iii] = ((NdPromInstance)parentOfFixedInst).getItem();
																
																if (promItemsOfFixedInsts[iii] != null)
																	{
																		checkedOut[iii] = false;
																		// Only items in a versioned workspace whose own
																		// location is versioned are checked out.
																		boolean isVersioned = isItemVersioned(promItemsOfFixedInsts[iii]);
																		if (isVersioned)
																			{
																				RepositoryEntryUtil.checkOutEntry(promItemsOfFixedInsts[iii]);
																				checkedOut[iii] = true;
																			}
																	}
															}
														
														// and then again here to fix and save them 
														
														int checkedOutFS = 0;
														// The item being processed is checked out on its
														// own; checkedOutFS records whether it needs a
														// check-in afterwards.
														boolean isOwner = isItemVersioned(item);
														if (isOwner)
															{
																RepositoryEntryUtil.checkOutEntry(item);
																checkedOutFS = 1;
															}
														
														
														// Fixes are applied to the in-memory instantiation
														// and written by item.save(); the fixed instance is
														// reported whether or not -autoCheckIn was given.
														NdInstantiationFixer.applyFixes(inst, neededFixes);
														
														item.save();
														addFixedInstanceInfo(inst.getFullLocation());
														
														// check in the end, or not (if specified)
														if  ((autoCheckIn) && (checkedOutFS == 1))
															RepositoryEntryUtil.checkInEntry(item, 
																			NdStrings.formatOne("FixedInstance", String.valueOf(item.getLocation())));
														
                                                
                                                   
														// Without -autoCheckIn, every item checked out above
														// stays checked out after the fix.
														for (int iii = 0; iii < neededFixes.length; iii++)
														{
															if ((autoCheckIn) && (checkedOut[iii]))
															{
																// not the owner file
																if (promItemsOfFixedInsts[iii] != null)
																{
																	String info = NdStrings.formatOne("FixedInstance", 
																			String.valueOf(promItemsOfFixedInsts[iii].getLocation()));
																	RepositoryEntryUtil.checkInEntry(promItemsOfFixedInsts[iii], info);
																}
															}
														}
													}
											}
									}
							}
						catch(NdInstantiationRuntimeException inre)
							{
								// Runtime instantiation errors, template errors and any other
								// exception are recorded as errors; each of them clears
								// allSucceeded.
								recordError(romEntries[i].getLocation(), inre);
							}
						catch (NdTemplateException te)
							{
								recordError(romEntries[i].getLocation(), te);
							}
						catch (NdRepositoryException re)
							{
								// Repository exceptions, for example from loading the attributes,
								// are recorded as warnings with type 3 rather than as errors.
								recordWarning(romEntries[i].getLocation(), re);
							}
						catch(Exception e)
							{
								recordError(romEntries[i].getLocation(), e);
							}
					}
			}
			
			
			private String getAttributeValue(int index)
			{
				// Reads from the array loaded by the last loadAttributes call; callers treat a
				// null value as an absent attribute.
				return attributes[index].getAttbValue();
			}
		
			private void loadAttributes(NdWorkspaceEntry wsEntry) throws NdRepositoryException
			{
				attributes = NdRepositorySupport.getRepositoryEntryAttributes(wsEntry, ATTRIBUTE_NAMES);
			}			
		
		private boolean isItemVersioned(NdPromItem item)
			{
				// Any repository error while checking is swallowed and the item is treated as
				// unversioned, so it is then neither checked out nor checked in.
				boolean isVersioned = false;
				
				try
					{
						if (item.getWorkspace().isVersioned())
							{
								// The workspace is checked first, so unversioned workspaces never
								// reach the version manager.
								isVersioned = item.getWorkspace().getWorkspaceVersionManager().isVersioned(item.getLocation(), true);
							}
					}
				catch(NdRepositoryException exception)
					{
						//there was a problem determining if the item was versioned
					}
				
				return isVersioned;
			}
		
		
		private boolean fixProject(NdPromProject project) throws NdRomException
			{
				templateManager = project.getTemplateManager();
				allSucceeded = true;
				
				// getAllDirectories supplies the starting points, and fixDirectoryEntries recurses
				// below each one.
				NdPromDirectory[] rootDirs = project.getAllDirectories();
				for (int i = 0; i < rootDirs.length; ++i)
					{
						fixDirectoryEntries(rootDirs[i], project);
					}
				return allSucceeded;
			}
		
		
		// -----------------------------------------------------------------------------
		// Update information handling
		// -----------------------------------------------------------------------------
		
		
		private void addFixedInstanceInfo(NdLocation loc)
		{
			// records the instance at the given location as fixed
			context.addUpdateInfo(
					new NdEntryUpdateInfo( 
							loc,
							NdStrings.formatOne("FixedInstance",
									String.valueOf(loc))));
		}
		
		/**
		 * Reports failure type 4 with the exception and marks the current project as not fully
		 * successful.
		 */
		private void recordError(NdLocation loc, Exception e)
			{
				allSucceeded = false;
				context.addUpdateInfo(
						new NdEntryUpdateInfo( 
								loc,
								4,
								e));
			}	
		
		/**
		 * Works like recordError but reports type 3, and it also clears allSucceeded.
		 */
		private void recordWarning(NdLocation loc, Exception e)
			{
				allSucceeded = false;
				context.addUpdateInfo(
						new NdEntryUpdateInfo( 
								loc,
								3,
								e));
			}
		
		//-------------------------------------------------------------------------------------------------------
		// NdRomAdminAutoFixer interface
		//-------------------------------------------------------------------------------------------------------	
		public String getCommandName()
			{
				return "fixInstances";
			}
		
		public String getCommandDescription()
			{
				return NdStrings.lookup("FixInstances");
			}
		
		public String getHelpText()
			{
				StringBuffer sb = new StringBuffer();
				
				// The help text is built from getCommandDescription, so its first part always
				// matches the command description.
				sb. append (getCommandDescription()).append("\n\n").append (NdStrings.lookup("RequiredArguments")).append (NdLocalizedConstants.getColon()).append("-workspaceConnection").append("\n").
					append (NdStrings.lookup("OptionalArguments")).append (NdLocalizedConstants.getColon()).append("-projectLocation");
				
				return sb.toString();
			}
		
		public boolean execute(NdRomAdminExtensionContext context, String[] args) throws NdRomException
			{
				// The context is kept for later reporting, and autoCheckIn is reset so that a flag
				// from an earlier run does not carry over.
				this.context = context;
				autoCheckIn = false;
				try
					{
						NdWorkspaceConnection wc = context.getWorkspaceConnection();
						workspace = NdRepositoryFactory.newWorkspace(wc);
						String projectLocation = null;
						
						// Options are scanned only when more than two arguments are given; for
						// example {"-projectLocation", "/p"} has length 2, so it is ignored and
						// the whole workspace is processed.
						if (args!= null && args.length > 2)
							{
								for (int i=0; i < args.length; i++)
									{
										// A -projectLocation given as the last argument has no
										// value and is ignored; if the option is repeated, the
										// last value wins.
										if ( "-projectLocation".equals( args[i] ) && i < args.length - 1)
											projectLocation = args[i+1];
										else if ("-autoCheckIn".equals(args[i]))
											autoCheckIn = true;
									}
							}
						
						if(projectLocation != null)
							{
								NdPromProject project = openProject(NdLocationFactory.createLocation(projectLocation), wc);
								return fixProject(project);
							}
						else 
							{
								// The workspace connection is opened only for the whole-workspace
								// walk and is closed in finally even when fixing throws.
								workspace.openConnection(1);
								try
									{
										return fixWorkspaceEntries(workspace.getAllWorkspaceEntries(), wc);
									}
								finally
									{
										workspace.closeConnection();
									}
							}
					}
				catch (NdRepositoryException e)
					{
						// Repository errors, including those wrapped by openProject, are rethrown
						// as NdRomException with a localized message.
						throw new NdRomException(NdStrings.lookup("ErrorFixingTemplates"), e);
					}
			}
		
		//-------------------------------------------------------------------------------------------------------
		// Helper methods
		//-------------------------------------------------------------------------------------------------------
		
		private boolean fixWorkspaceEntries(NdWorkspaceEntry[] entries, NdWorkspaceConnection wc)
			throws NdRepositoryException, NdRomException
			{
				// This local variable shadows the field; fixProject resets the field for every
				// project, so the combined result for the whole walk is kept here instead.
				boolean allSucceeded = true;
				NdPromProject project = null;
				for(int i = 0; i < entries.length; i++)
					{
						NdWorkspaceEntry entry = entries[i];
						if(entry instanceof NdWorkspaceDirectory)
							{
								// The recursive call comes first in the expression, so
								// subdirectories are still walked after an earlier failure.
								allSucceeded = fixWorkspaceEntries( (NdWorkspaceEntry[]) ((NdWorkspaceDirectory)entry).getRepositoryEntries(), wc) && allSucceeded;
							}
						else
							{
								// Non-directory entries whose type attribute is "Project" are
								// opened and fixed; all other entries are skipped.
								String entryAttributeValue = NdRepositorySupport.getRepositoryEntryAttributeValue(entries[i], "type");
								if(entryAttributeValue != null)
									{
										if(entryAttributeValue.equals("Project"))
											{
												project = openProject(entries[i].getLocation(), wc);
												// fixProject is called first, so later projects are
												// still fixed after an earlier failure.
												allSucceeded = (fixProject(project) && allSucceeded);
											}
									}
							}
					}
				
				return allSucceeded;
			}
		
		private NdPromProject openProject(NdLocation projLoc, NdWorkspaceConnection ctx) throws NdRepositoryException
			{
				NdPromProject pp = null;
				try {
							// Each call connects a new connection manager and resolves the project
							// location from its root.
							NdRomConnectionManager rcm = NdRomFactory.newRepositoryConnectionManager(ctx);
							rcm.connect();
							NdRomConnectionContext ccx = rcm.getConnectionContext();
							
            NdRomProject proj = (NdRomProject)ccx.getRoot().lookupEntry(projLoc);
            
            // A missing project raises IllegalArgumentException, which the last catch wraps into
            // NdRepositoryException like the other failures.
            if (proj == null)
            {   // there is no entry with this name located in the root folder
                throw new IllegalArgumentException(NdStrings.formatOne("IncorrectProjectLocation", projLoc.toString()));
            }
            else
            {
                pp = ccx.getProjectFactory().createProject(proj);
            }
				}
				catch (NdRomConnectionException e)
					{
						throw new NdRepositoryException(e);				
					}
				catch (NdRomException e)
					{
						throw new NdRepositoryException(e);
					}
				catch(Exception e)
					{
						throw new NdRepositoryException(e);
					}
				
				
				
				return pp;
			}
	}
