/*
 * Turns an array of repository query results into display rows. Each result object may be a
 * verification message, a BOM class or property, a model entity, a repository entry, an
 * instantiation element or a template; each row is a fresh NdQueryItemInfo whose public fields the
 * caller reads. Both entry points follow the same steps: lock the current project, resolve each
 * result object into a label and an entry, then fill repository details through fillItemInfo or
 * fillItemInfoForSession. They then copy the values into the mirror display fields and filter rows
 * by project, instance-only and visibility rules. The private fields are overwritten for each call
 * and each result, and the helpers read them, so calls on one instance must not overlap.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.ItemContentContainer;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.web.NdBaseHttpServerUtility;
import com.quarilix.web.NdHttpSession;

import java.util.Vector;

public class NdQueryItemInfo {
	/**
	 * Label shown for the row. It starts empty, and the fill step only replaces it with the
	 * entry's display name while it is still empty, so labels set by the resolution branches win.
	 */
	public String entityLabel = "";
	public String folderDisplayPath = "";
	public String entityDisplayPath = "";
	public String instancePath = "";
	public String subInstancePath = "";
	/**
	 * The image, type, tooltip and HTML detail fields are set only for verification messages;
	 * other rows keep the empty defaults.
	 */
	public String resultItemImage = "";
	public String resultItemType = "";
	public String resultItemTypeTooltip = "";
	public String resultItemDetails = "";
	public String resultItemDetailsHtml = "";

	/**
	 * Repository entry the row points at. A non-null value triggers the fill step, which casts it
	 * to NdPromItem.
	 */
	public NdPromEntry entry = null;
	/**
	 * Copied from the schema element info by the fill step; the value 3 marks a PROM instance and
	 * also drives isPromInstance and editable.
	 */
	public int contentType = 0;
	public int type = 0;
	public boolean editable;
	/**
	 * Set either when an instantiation element is no longer part of its instantiation, or later by
	 * the fill step when the entry cannot be found in its project or version status reports it
	 * deleted.
	 */
	public boolean locallyDeleted;
	public boolean isPromInstance;
	/**
	 * True when the row targets a structured sub-instance that the repository stores as an item of
	 * its own.
	 */
	public boolean isSeparateStoredSubInstance;

	/**
	 * Both fields are filled only when the repository is version controlled; otherwise they stay
	 * null.
	 */
	public NdRepositoryVersionResultSet status; 
	public NdRepositoryEntryLockInfo lockInfo;

	/**
	 * Mirror fields, copied from the type, image, path and label fields only after the fill step
	 * has run.
	 */
	public String resultItemPath;
	public String resultItemPathTitle;
	public String resultItemImagePath;
	public String resultItemImageTitle;
	public String path;
	public String displayPath;
	public String label;

	/**
	 * Entry used for filter and visibility checks for the current result. For separately stored
	 * sub-instances it is the containing item; otherwise it falls back to the row's entry.
	 */
	private NdPromEntry promItem;
	/**
	 * Call-scoped state set by the public entry methods before the loop and read by the fill
	 * helpers.
	 */
	private NdPromProject currentProject;
	private NdRomConnectionContext connectionContext;
	private boolean versionControlled;
	private boolean includeOtherProjects;
	private boolean promInstancesOnly;

	/**
	 * The clearTable flag is not used; the call goes straight to the session-based overload.
	 */
	public Vector getQueryResultsItemsInfo(NdHttpSession session,
										  NdRomQueryResultItem[] results,
										  boolean clearTable,
										  boolean includeOtherProjects,
                                          boolean promInstancesOnly
										  )
														throws NdRMAException {
		return getQueryResultsItemsInfo(
				   session,
				   results,
				   includeOtherProjects,
                   promInstancesOnly
				  );
	}
	/**
	 * Variant driven by an embedded project rather than a session. Unlike the session variant, it
	 * applies no visibility filter, and instance rows are editable regardless of the filter
	 * manager.
	 */
	public Vector getQueryResultsItemsInfoForNGRma (NdRmaProject project,
			  NdRomQueryResultItem[] results,
			  boolean includeOtherProjects,
			  boolean promInstancesOnly
			  )
					  throws NdRMAException {
		// The project must be an EmbeddedRmaProjectImpl, otherwise the cast throws
		// ClassCastException.
		currentProject = ( (EmbeddedRmaProjectImpl) project).getPromProject();
		// The lock is taken before the try block, so the finally block releases it on every exit,
		// including thrown NdRMAExceptions.
		currentProject.acquireLock();

		try {
			Vector itemsWithDetails = new Vector();
			connectionContext = currentProject.getRomConnectionContext();
			try {
				// Read once per call; it decides whether status and lock info are fetched for each
				// row.
				versionControlled = connectionContext.isVersionControlledRepository();
			} catch (NdRomException e) {
				throw new NdRMAException(e);
			}
			this.includeOtherProjects = includeOtherProjects;
			this.promInstancesOnly = promInstancesOnly;

			for (int i = 0; i < results.length; ++i) {
				// Reset for each result, so a containing item found for the previous result cannot
				// leak into this row's checks.
				promItem = null;
				NdRomQueryResultItem item = results[i];
				Object obj = item.getResultObject();
				NdQueryItemInfo queryItem = new NdQueryItemInfo();
				// Query details are the default; a verification message replaces them with its own
				// text.
				queryItem.resultItemDetails = item.getDetails();

				if (obj instanceof NdVerificationMessage) {
					NdVerificationMessage message = (NdVerificationMessage)obj;
					NdAnomalyType anomaly = message.getAnomaly();

					queryItem.entityLabel = message.getContainerName();
					queryItem.resultItemImage = severityImage(message.getSeverity());
					queryItem.resultItemType = anomaly.getName();
					queryItem.resultItemTypeTooltip =
						severityName(message.getSeverity())+
						NdLocalizedConstants.getColon() +
						anomaly.getDescription();
					queryItem.resultItemDetails = message.getText();
					queryItem.resultItemDetailsHtml = formatMessageHtml (message);
					// obj is replaced by the first argument that resolves to a known object, so
					// the branches below can attach an entry and possibly a new label to the
					// message row. If no argument resolves, obj stays the message itself.
					obj = resolveMessageObject(message);
				}
				if (obj instanceof BomClass) {
					NdPromClass bomClass = (NdPromClass)obj;
					queryItem.entityLabel = bomClass.getName();
					queryItem.folderDisplayPath = NdStrings.getString("JBOM");
				}
				else if (obj instanceof NdPromProperty &&
						!((NdPromProperty)obj).isSrlProperty()) {
					NdPromProperty prop = (NdPromProperty)obj;
					NdPromClass bomClass =
							(NdPromClass)prop.getDeclaringClass();
					queryItem.entityLabel = bomClass.getName() + "." +
											prop.getName();
					queryItem.folderDisplayPath = NdStrings.getString("JBOM");
				}
				else if (obj instanceof AbstractPromEntity) {
					AbstractPromEntity entity = null;
					if (obj instanceof NdPromProperty &&
							((NdPromProperty)obj).isSrlProperty()) {
						entity =
								 ((NdPromProperty)obj).getAssociatedContent();
					} else {
						entity = (AbstractPromEntity)obj;
					}
					// The label comes from the nearest named node at or above the entity. An empty
					// name becomes "<unnamed>" before the parent name is prefixed, so an unnamed
					// child of "Rule1" shows as "Rule1.<unnamed>".
					queryItem.entry = entity.findItem();
					NdPromNamedContent nc = findNamedContent(entity);
					queryItem.entityLabel = nc.getNameContent().toString();

					if (queryItem.entityLabel.length() == 0) {
						queryItem.entityLabel = "<"+NdStrings.getString("unnamed")+">";
					}
					if (nc instanceof NdPromEntityNode) {
						NdPromEntityNode parentNode =
								((NdPromEntityNode)nc).getParent();
						if (parentNode instanceof NdPromNamedContent) {
							NdPromTextContent parentName =
									((NdPromNamedContent)parentNode).
									getNameContent();
							if (parentName != null) {
								queryItem.entityLabel = parentName.toString() + "." +
														queryItem.entityLabel;
							}
						}
					}
					NdContentContainer cc =
							entity.getContentContainer();
					// For entities held in an item content container, the entry is switched to the
					// container's item and obj becomes that item's content, so the item-content
					// branch below runs. If loading fails, obj is null and no later branch
					// matches.
					if (cc instanceof ItemContentContainer) {
						queryItem.entry = PromContentUtils.findItem(cc);
						try {
							obj = ( (NdPromItem)queryItem.entry).
								  getItemContent();
						} catch (NdRomException ex) {
							obj = null;
						}
					}
				}
				else if (obj instanceof NdPromEntry) {
					NdPromEntry entry = (NdPromEntry)obj;
					try {
						// An external sub-instance entry is swapped for its structured instance,
						// so the instantiation checks below can handle it, and promItem records
						// the item holding the instantiation.
						if (NdPromInstanceUtil.isEntryExternalSubInstance(entry)) {
							obj = NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance((NdPromItem)entry);
							queryItem.isSeparateStoredSubInstance = true;
							//keep track of prom item containing the instantiation
							promItem = NdPromInstanceUtil.
							lookupPromItemForSubInstance((NdStructuredInstance)obj);
						} else {
							queryItem.entry = entry;
							queryItem.entityLabel = entry.getDisplayName();
						}
					} catch (NdRomException ex1) {
						throw new NdRMAException(ex1);
					}
				}
				// This is a new if chain rather than an else, so an obj reassigned above (message
				// argument, item content or structured instance) is examined again here.
				if (obj instanceof NdInstantiationInstance ||
						obj instanceof NdInstantiationList) {
					NdInstantiationElement cmdInstance = null;
					NdInstantiationElement instance = (NdInstantiationElement)obj;
					NdInstantiation instantiation = instance.getInstantiation();
					// This variant resolves the target through the local _getCommandTargetInstance
					// using the UID path; the session variant uses the plain path and
					// NdGenericRMASupport.
					queryItem.subInstancePath = instance.getUidPath();
					cmdInstance = _getCommandTargetInstance(instantiation, queryItem.subInstancePath);
					// When the target is a structured instance, the label is built from that
					// sub-instance and the row is marked as separately stored. Otherwise the label
					// is built from the matched element. Either way it is the instantiation name,
					// a dot, then the display path.
					if (cmdInstance instanceof NdStructuredInstance) {
						NdStructuredInstance subinst =
								(NdStructuredInstance)cmdInstance;
						try {
							queryItem.isSeparateStoredSubInstance = true;
							promItem = NdPromInstanceUtil.
									   lookupPromItemForSubInstance(subinst);
							queryItem.entityLabel = instantiation.getName() +
													"." +
													NdRMAUtil.
													buildDisplayPath(
									subinst);
						} catch (NdRomException ex) {
							throw new NdRMAException(ex);
						}
					}
					else {
						queryItem.entityLabel = instantiation.getName() +
												"." +
												NdRMAUtil.
												buildDisplayPath(instance);
					}
					// Set before the fill step, which only adds further deletion checks when this
					// is still false.
					queryItem.locallyDeleted = !instance.isPartOfInstantiation();
					// The row's entry becomes the instantiation's own item, so the fill step and
					// the project filter work on the containing repository item.
					queryItem.entry = ((NdPromInstance)instantiation).getItem();
				}
				else if (obj instanceof NdPromInstance) {
					NdPromInstance promInst = (NdPromInstance)obj;
					queryItem.entityLabel = promInst.getName();
					queryItem.entry = promInst.getItem();
				}
				else if (obj instanceof NdPromItemContent) {
					NdPromItemContent itemContent = (NdPromItemContent)obj;
					if (itemContent.getItem() != null) {
						queryItem.entry = itemContent.getItem();
					} else {
						// Item content with no item is treated as a template. Its label is the IDE
						// name, and its folder path is the template location made relative to the
						// current project.
						NdTemplate template = (NdTemplate)obj;
						queryItem.entityLabel = template.getIdeName();
						try {
							NdLocation loc =
									NdLocationFactory.createLocation(
									template.getFullLocation().getComponents(),
									true);
							queryItem.folderDisplayPath =
									NdPromProjectUtil.
									convertAbsoluteLocationToProjectRelativeLocation(
											  currentProject, loc
											  ).toString();
						} catch (NdRomException ex2) {
							throw new NdRMAException(ex2);
						}
					}
				}

				// Falls back to the row's entry when no containing item was recorded; it may still
				// be null.
				if (promItem == null) {
					promItem = queryItem.entry;
				}

				// Rows without an entry keep only what the branches above set, and their
				// isPromInstance stays false.
				if (queryItem.entry != null) {
					fillItemInfo (project, queryItem);
				}

				// These copies run after the fill step so they carry the filled label, path and
				// folder values.
				queryItem.resultItemPath = queryItem.resultItemType;
				queryItem.resultItemPathTitle = queryItem.resultItemTypeTooltip;
				queryItem.resultItemImagePath = queryItem.resultItemImage;
				queryItem.resultItemImageTitle = queryItem.resultItemTypeTooltip;

				queryItem.path = queryItem.instancePath;
				queryItem.displayPath = queryItem.folderDisplayPath;
				queryItem.label = queryItem.entityLabel;

				// PROM instance rows are kept only when their item belongs to the current project
				// or other projects are allowed. Other rows are kept only when promInstancesOnly
				// is false, so a non-instance row is always dropped in instance-only mode.
				if (queryItem.isPromInstance) {
					NdPromItem entryItem = (NdPromItem)queryItem.entry;
					if (currentProject.getLocation().equals(entryItem.
							getProject().
							getLocation()) ||
							this.includeOtherProjects) {
						itemsWithDetails.addElement(queryItem);
					}
				} else {
					if (!this.promInstancesOnly) {
						itemsWithDetails.addElement(queryItem);
					}
				}
			}

			return itemsWithDetails;
		}
		finally {
			currentProject.releaseLock();
		}
	}



	/**
	 * A blank UID path returns the given element itself. Otherwise the path is looked up, then the
	 * walk climbs parents until one has source info; a leaf without source info under a parent
	 * that has it yields the parent.
	 */
	public NdInstantiationElement _getCommandTargetInstance(NdInstantiationElement item,
			String uidPath) throws NdRMAException{
		NdInstantiationElement returnVal = null;
		if (isNonBlank(uidPath)) {
			returnVal = item.safeLookup(uidPath);

			// walk up to the first element that has source info
			NdInstantiationSourceInfo sourceInfo = null;
			try {
				sourceInfo = (NdInstantiationSourceInfo)returnVal.getSourceInfo();
				while ((null == sourceInfo) && (null != returnVal)) {
					returnVal = returnVal.getParent();
					if (null != returnVal) {
						sourceInfo =
								(NdInstantiationSourceInfo)returnVal.getSourceInfo();
					}
				}
			} catch (NdTemplateException ex) {
				throw new NdRMAException(ex);
			}
		}
		// Reached when the path is blank or the climb passed the root without finding source info;
		// the start element is then the result.
		if (returnVal == null) {
			returnVal = item;
		}
		return returnVal;
	}

	/**
	 * A null, empty or whitespace-only string such as "  " counts as blank.
	 */
	private boolean isNonBlank(String str) {
		return ( (str != null) && (str.trim().length() > 0));
	}

	/**
	 * Session-driven variant. The project and connection come from the session, command targets
	 * use the element path through NdGenericRMASupport, and every kept row must also pass
	 * isEntryVisible.
	 */
	public Vector getQueryResultsItemsInfo(NdHttpSession session,
										  NdRomQueryResultItem[] results,
										  boolean includeOtherProjects,
                                          boolean promInstancesOnly
										  )
														throws NdRMAException {
		currentProject = NdGenericRMASupport.getCurrentProject(session);
		currentProject.acquireLock();

		try {
			Vector itemsWithDetails = new Vector();
			connectionContext = NdGenericRMASupport.getConnectionContext(session);
			// Version control is queried through the support class, so no NdRomException handling
			// is needed here, unlike the project variant.
			versionControlled = NdGenericRMASupport.isVersionControlledRepository(connectionContext);
			this.includeOtherProjects = includeOtherProjects;
			this.promInstancesOnly = promInstancesOnly;

			for (int i = 0; i < results.length; ++i) {
				promItem = null;
				NdRomQueryResultItem item = results[i];
				Object obj = item.getResultObject();
				NdQueryItemInfo queryItem = new NdQueryItemInfo();
				queryItem.resultItemDetails = item.getDetails();

				if (obj instanceof NdVerificationMessage) {
					NdVerificationMessage message = (NdVerificationMessage)obj;
					NdAnomalyType anomaly = message.getAnomaly();

					queryItem.entityLabel = message.getContainerName();
					queryItem.resultItemImage = severityImage(message.getSeverity());
					queryItem.resultItemType = anomaly.getName();
					queryItem.resultItemTypeTooltip =
						severityName(message.getSeverity())+
						NdLocalizedConstants.getColon() +
						anomaly.getDescription();
					queryItem.resultItemDetails = message.getText();
					queryItem.resultItemDetailsHtml = formatMessageHtml (message);
					obj = resolveMessageObject(message);
				}
				if (obj instanceof BomClass) {
					NdPromClass bomClass = (NdPromClass)obj;
					queryItem.entityLabel = bomClass.getName();
					queryItem.folderDisplayPath = NdStrings.getString("JBOM");
				}
				else if (obj instanceof NdPromProperty &&
						!((NdPromProperty)obj).isSrlProperty()) {
					NdPromProperty prop = (NdPromProperty)obj;
					NdPromClass bomClass =
							(NdPromClass)prop.getDeclaringClass();
					queryItem.entityLabel = bomClass.getName() + "." +
											prop.getName();
					queryItem.folderDisplayPath = NdStrings.getString("JBOM");
				}
				else if (obj instanceof AbstractPromEntity) {
					AbstractPromEntity entity = null;
					if (obj instanceof NdPromProperty &&
							((NdPromProperty)obj).isSrlProperty()) {
						entity =
								 ((NdPromProperty)obj).getAssociatedContent();
					} else {
						entity = (AbstractPromEntity)obj;
					}
					queryItem.entry = entity.findItem();
					NdPromNamedContent nc = findNamedContent(entity);
					queryItem.entityLabel = nc.getNameContent().toString();

					if (queryItem.entityLabel.length() == 0) {
						queryItem.entityLabel = "<"+NdStrings.getString("unnamed")+">";
					}
					if (nc instanceof NdPromEntityNode) {
						NdPromEntityNode parentNode =
								((NdPromEntityNode)nc).getParent();
						if (parentNode instanceof NdPromNamedContent) {
							NdPromTextContent parentName =
									((NdPromNamedContent)parentNode).
									getNameContent();
							if (parentName != null) {
								queryItem.entityLabel = parentName.toString() + "." +
														queryItem.entityLabel;
							}
						}
					}
					NdContentContainer cc =
							entity.getContentContainer();
					if (cc instanceof ItemContentContainer) {
						queryItem.entry = PromContentUtils.findItem(cc);
						try {
							obj = ( (NdPromItem)queryItem.entry).
								  getItemContent();
						} catch (NdRomException ex) {
							obj = null;
						}
					}
				}
				else if (obj instanceof NdPromEntry) {
					NdPromEntry entry = (NdPromEntry)obj;
					try {
						if (NdPromInstanceUtil.isEntryExternalSubInstance(entry)) {
							obj = NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance((NdPromItem)entry);
							queryItem.isSeparateStoredSubInstance = true;
							//keep track of prom item containing the instantiation
							promItem = NdPromInstanceUtil.
							lookupPromItemForSubInstance((NdStructuredInstance)obj);
						} else {
							queryItem.entry = entry;
							queryItem.entityLabel = entry.getDisplayName();
						}
					} catch (NdRomException ex1) {
						throw new NdRMAException(ex1);
					}
				}
				if (obj instanceof NdInstantiationInstance ||
						obj instanceof NdInstantiationList) {
					NdInstantiationElement cmdInstance = null;
					NdInstantiationElement instance = (NdInstantiationElement)obj;
					NdInstantiation instantiation = instance.getInstantiation();
					queryItem.subInstancePath = instance.getPath();
					cmdInstance = NdGenericRMASupport.getCommandTargetInstance((NdPromInstance)instantiation, queryItem.subInstancePath);
					if (cmdInstance instanceof NdStructuredInstance) {
						NdStructuredInstance subinst =
								(NdStructuredInstance)cmdInstance;
						try {
							queryItem.isSeparateStoredSubInstance = true;
							promItem = NdPromInstanceUtil.
									   lookupPromItemForSubInstance(subinst);
							queryItem.entityLabel = instantiation.getName() +
													"." +
													NdRMAUtil.
													buildDisplayPath(
									subinst);
						} catch (NdRomException ex) {
							throw new NdRMAException(ex);
						}
					}
					else {
						queryItem.entityLabel = instantiation.getName() +
												"." +
												NdRMAUtil.
												buildDisplayPath(instance);
					}
					queryItem.locallyDeleted = !instance.isPartOfInstantiation();
					queryItem.entry = ((NdPromInstance)instantiation).getItem();
				}
				else if (obj instanceof NdPromInstance) {
					NdPromInstance promInst = (NdPromInstance)obj;
					queryItem.entityLabel = promInst.getName();
					queryItem.entry = promInst.getItem();
				}
				else if (obj instanceof NdPromItemContent) {
					NdPromItemContent itemContent = (NdPromItemContent)obj;
					if (itemContent.getItem() != null) {
						queryItem.entry = itemContent.getItem();
					} else {
						NdTemplate template = (NdTemplate)obj;
						queryItem.entityLabel = template.getIdeName();
						try {
							NdLocation loc =
									NdLocationFactory.createLocation(
									template.getFullLocation().getComponents(),
									true);
							queryItem.folderDisplayPath =
									NdPromProjectUtil.
									convertAbsoluteLocationToProjectRelativeLocation(
											  currentProject, loc
											  ).toString();
						} catch (NdRomException ex2) {
							throw new NdRMAException(ex2);
						}
					}
				}

				// promItem must be settled before fillItemInfoForSession, which reads it to decide
				// editability.
				if (promItem == null) {
					promItem = queryItem.entry;
				}

				if (queryItem.entry != null) {
					fillItemInfoForSession (session, queryItem);
				}

				queryItem.resultItemPath = queryItem.resultItemType;
				queryItem.resultItemPathTitle = queryItem.resultItemTypeTooltip;
				queryItem.resultItemImagePath = queryItem.resultItemImage;
				queryItem.resultItemImageTitle = queryItem.resultItemTypeTooltip;

				queryItem.path = queryItem.instancePath;
				queryItem.displayPath = queryItem.folderDisplayPath;
				queryItem.label = queryItem.entityLabel;

				if (queryItem.isPromInstance) {
					NdPromItem entryItem = (NdPromItem)queryItem.entry;
					// Besides the project rule, the row's promItem must pass the visibility
					// filter, which applies only when the hiding property is enabled.
					if ((currentProject.getLocation().equals(entryItem.
							getProject().getLocation()) || this.includeOtherProjects)
							&& isEntryVisible(session, promItem)) {
						itemsWithDetails.addElement(queryItem);
					}
				} else {
					if (!this.promInstancesOnly && isEntryVisible(session, promItem)) {
						itemsWithDetails.addElement(queryItem);
					}
				}
			}

			return itemsWithDetails;
		}
		finally {
			// Released in finally so the project lock is returned even when a result throws.
			currentProject.releaseLock();
		}
	}

	/**
	 * Looks up the entry's schema info, then fills type, path, folder, version state, editability
	 * and deletion state. Any exception returns quietly, leaving the fields set so far, and the
	 * caller still adds the row.
	 */
	private void fillItemInfo (NdRmaProject project,NdQueryItemInfo queryItem) {

		NdPromItem entryItem = (NdPromItem)queryItem.entry;
		try {
			NdRomSchemaElementInfo info =
					connectionContext.getSchemaManager().
					lookupSchemaElement(entryItem).getSchemaElementInfo();
			int contentType = info.getContentType();
			// content type 3 denotes a PROM instance
			queryItem.isPromInstance = contentType == 3;
			// Non-instance rows stop here in instance-only mode; the caller drops them anyway, so
			// the missing fields are never shown.
			if (promInstancesOnly && !queryItem.isPromInstance) {
				return;
			}
			queryItem.contentType = contentType;
			queryItem.type = info.getType();
			// The entry location string is also the key used below to find the entry in its
			// project.
			queryItem.instancePath = entryItem.getLocation().toString();
			if (queryItem.entityLabel.length() == 0) {
				queryItem.entityLabel = entryItem.getDisplayName();
			}
			queryItem.folderDisplayPath =
					NdRMAUtil.
							getParentLocation(
									NdPromProjectUtil.
									getDisplayPath(entryItem));
			// The full path is the folder path, a slash, then the label: folder "rules" and label
			// "r1" give "rules/r1".
			queryItem.entityDisplayPath =
					queryItem.folderDisplayPath+"/"+queryItem.entityLabel;
			if (versionControlled) {
				queryItem.status = NdGenericRMASupport.getStatusInfo(entryItem);
				queryItem.lockInfo = NdGenericRMASupport.getLockInfo(entryItem);
			}
			// Only PROM instance content (type 3) is editable in the project variant.
			if (queryItem.contentType == 3) {
				queryItem.editable = true;
			} else {
				queryItem.editable = false;
			}
			// A missing project entry marks the row deleted. Otherwise version status can mark it,
			// which relies on status having been fetched just above in the same versionControlled
			// case.
			if (!queryItem.locallyDeleted) {
				if (NdGenericRMASupport.lookupProjectEntry(
						entryItem.getProject(), queryItem.instancePath) == null) {
					queryItem.locallyDeleted = true;
				} else if (versionControlled) {
					if (queryItem.status.isLocallyDeleted()) {
						queryItem.locallyDeleted = true;
					}
				}
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Same steps as fillItemInfo, except that instance rows become editable only when the
	 * session's filter manager includes promItem; otherwise editable keeps its false default.
	 */
	private void fillItemInfoForSession (NdHttpSession session, NdQueryItemInfo queryItem) {

		NdPromItem entryItem = (NdPromItem)queryItem.entry;
		try {
		NdRomSchemaElementInfo info =
				connectionContext.getSchemaManager().
				lookupSchemaElement(entryItem).getSchemaElementInfo();
		int contentType = info.getContentType();
		// content type 3 denotes a PROM instance
		queryItem.isPromInstance = contentType == 3;
		if (promInstancesOnly && !queryItem.isPromInstance) {
			return;
		}
		queryItem.contentType = contentType;
		queryItem.type = info.getType();
		queryItem.instancePath = entryItem.getLocation().toString();
		if (queryItem.entityLabel.length() == 0) {
			queryItem.entityLabel = entryItem.getDisplayName();
		}
		queryItem.folderDisplayPath =
				NdRMAUtil.
				getParentLocation(
						NdPromProjectUtil.
						getDisplayPath(entryItem));
		queryItem.entityDisplayPath =
				queryItem.folderDisplayPath+"/"+queryItem.entityLabel;
		if (versionControlled) {
			queryItem.status = NdGenericRMASupport.getStatusInfo(entryItem);
			queryItem.lockInfo = NdGenericRMASupport.getLockInfo(entryItem);
		}
		if (queryItem.contentType == 3) {
			// Checks the shared promItem field, not entryItem, so for sub-instances the containing
			// item decides editability.
			if (NdGenericRMASupport.getRmaFilterManager(session).isEntryIncluded(promItem)) {
				queryItem.editable = true;
			}
		} else {
			queryItem.editable = false;
		}
		if (!queryItem.locallyDeleted) {
			if (NdGenericRMASupport.lookupProjectEntry(
					entryItem.getProject(), queryItem.instancePath) == null) {
				queryItem.locallyDeleted = true;
			} else if (versionControlled) {
				if (queryItem.status.isLocallyDeleted()) {
					queryItem.locallyDeleted = true;
				}
			}
		}

		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Utility method to find the nearest {@link NdPromNamedContent}
	 * among the specified <i>entity</i> and its ancestors.
	 * @return <code>null</code> if no such node exists.
	 */
	private NdPromNamedContent findNamedContent (NdPromEntityNode entity) {
		if (entity == null) {
			return null;
		} else if (entity instanceof NdPromNamedContent) {
			return (NdPromNamedContent)entity;
		} else {
			// Recurses up the parent chain, one call per ancestor, until it reaches a named node
			// or runs out of parents.
			return findNamedContent( entity.getParent() );
		}
	}

	/**
	 * Check if nodes in message are PROM objects and return a corresponding
	 * object for the first argument that is a known object, or the message
	 * itself if there is none.
	 */
	private Object resolveMessageObject (NdVerificationMessage message) {
		NdVerificationMessageArg[] messageArgs = message.getMessageArgs();
		for (int i=0; i < messageArgs.length; i++) {
			NdExternalAstNode node = messageArgs[i].getNode();
			if (node != null) {
				Object obj = NdPromQueryUtil.getVerificationNode(node,false);
				// Model metaphor instances are unwrapped to their implementation so the caller
				// sees the underlying object. Arguments without a node are skipped.
				if (obj instanceof NdModelMetaphorInstance) {
					return ((NdModelMetaphorInstance)obj).getImplementation();
				}
				if (obj != null) {
					return obj;
				}
			}
		}
		return message;
	}

	/**
	 * Utility method to create an HTML representation of the specified
	 * <i>message</i>. For arguments that correspond to persisted objects,
	 * html content will contain a tool tip with the display path of the
	 * related entity.
	 */
	private String formatMessageHtml( NdVerificationMessage message )
	{
		String template = message.getMessageTemplate();
		NdVerificationMessageArg[] args = message.getMessageArgs();
		String[] formatArgs = new String[args.length];
		for (int i=0; i < args.length; i++) {
			// Each argument's display name is HTML-encoded before it goes into the template; the
			// template text itself is passed through unencoded.
			String argHtml = NdBaseHttpServerUtility.encodeHtmlString(
			                                           args[i].getDisplayName());
			NdExternalAstNode node = args[i].getNode();
			String entityPath = "";
			if (node != null) {
				Object result = NdPromQueryUtil.getVerificationNode(
				                                                node, false);
				if (result instanceof NdPromItemContent) {
					NdPromItem item = ((NdPromItemContent)result).getItem();
					// A failed display-path lookup leaves the path empty, so that argument gets no
					// tooltip span.
					try {
						entityPath = NdPromProjectUtil.getDisplayPath(item);
					} catch (NdRomException e) {
					}
				}
			}
			// An argument "r1" whose item has display path "/rules/r1" becomes a span titled
			// "/rules/r1" around "r1", with both parts encoded.
			if (entityPath.length() > 0) {
				argHtml = "<span style='cursor:default;' "+
				          "title='"+NdBaseHttpServerUtility.encodeHtmlString(
				                                            entityPath)+"'>"+
				           argHtml +
				           "</span>";
			}
			formatArgs[i] = argHtml;
		}
		return NdMessageFormat.format (template,formatArgs);
	}

	/**
	 * Return display name for the specified message <i>severity</i>.
	 */
	private static String severityName (int severity)
	{
		// Severity 1 maps to Warning and 2 to Error; 0 and any other value, including negatives,
		// map to Informational.
		switch (severity) {
			case 1 : return NdStrings.getString("Warning");
			case 2 : return NdStrings.getString("Error");
			default          : return NdStrings.getString("Informational");
		}
	}

	/**
	 * Return image path for the specified message <i>severity</i>.
	 */
	private static String severityImage (int severity)
	{
		// Only 0, 1 and 2 have icons; any other severity gets the blank image, even though
		// severityName calls it Informational.
		switch (severity) {
			case 0 : return
							"images/informationMessage.gif";
			case 1 : return
							"images/warningMessage.gif";
			case 2 : return
							"images/errorMessage.gif";
			default          : return
							"images/blank.gif";
		}
	}

	/**
	 * Every entry counts as visible unless the system property, read on each call, is set to a
	 * value NdRMAUtil.isTrue accepts after trimming; then the session's filter manager decides.
	 */
	private boolean isEntryVisible(NdHttpSession session, NdPromEntry entry){
		boolean ret = true;

		String hideFilteredOut = NdSystemProperties.getSystemProperty("nd.hideFilteredOutInstances");

		if(hideFilteredOut != null && NdRMAUtil.isTrue(hideFilteredOut.trim())){
			ret = NdGenericRMASupport.getRmaFilterManager(session).isEntryIncluded(entry);
		}
		return ret;
	}

}
