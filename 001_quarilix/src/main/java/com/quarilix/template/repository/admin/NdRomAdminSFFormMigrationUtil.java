/*
 * Migrates stored SmartForms form items in a repository into new form instances built from a form
 * template, and records each step in a text report. The constructor opens a connection context and
 * collects the projects. run() then copies schema templates into a local folder and, on
 * version-controlled repositories, cancels checkouts at the root. It walks each project's form
 * items, builds a fresh instance for each version (or for the single unversioned item) through
 * migrateItem, and passes the results to the support class to replace the stored item. The shared
 * pageModel field is reparsed for every item, so the apply steps that read it must run after
 * initPageModel for that same item. Finally the connection is released, the local lib folder
 * deleted and the report saved; on failure the message and stack trace are logged and the report
 * saved before the error is rethrown.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdPromptCredentialsProvider;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.smartforms.NdDevSmartFormsFormModel;
import com.quarilix.smartforms.NdDevSmartFormsPageModelBase;
import com.quarilix.smartforms.NdDevSmartFormsPageModelFactory;
import com.quarilix.smartforms.NdSmartFormsFormProperty;
import com.quarilix.smartforms.NdSmartFormsInitializationException;
import com.quarilix.smartforms.NdSmartFormsProperties;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsForm;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsFormContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRulesetDocumentType;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRulesetParameter;
import com.quarilix.template.repository.objects.smartforms.SmartFormsForm;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathExpressionBuilderFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class NdRomAdminSFFormMigrationUtil {

	/**
	 * Property keys looked up in the form model's properties by applyDisplayOptions and
	 * applySubmissionOptions; the values found are copied onto the new form unchanged.
	 */
	private String deleteHiddenDataKey = "deletehiddendata";
	private String instanceToSubmitKey = "instancetosubmit";
	private String hideButtonsKey = "hidebuttons";
	private String dynamicNavigationKey = "dynamicNavigation";
	private String hideTabBarKey = "hidetabbar";
	private String headerUrlKey = "headerURL";
	/**
	 * Relative file name, so saveReport writes the report into the current working directory.
	 */
	private String reportFileName = "FormMigrationReport.txt";

	/**
	 * copyTemplates copies from the source folder into the target folder, which lies inside
	 * libFolder, so deleteTempFolder removes that copy after migration.
	 */
	private String templateSourceFolder = "../lib/templates/schema/";
	private String templateTargetFolder = "./lib/templates/schema/";
	private String libFolder = "./lib";

	private NdWorkspaceConnection connection;
	/**
	 * Replaced for every item by initPageModel and read by most apply steps, so it always reflects
	 * the item currently being migrated.
	 */
	private NdDevSmartFormsPageModelBase pageModel;
	/**
	 * Loaded lazily from the first project that reaches migration and then reused for every later
	 * item, including items in other projects.
	 */
	private NdPromTemplate formTemplate = null;
	private ArrayList projects;
	private NdRomAdmin admin;
	NdRomConnectionContext connectionContext;
	private NdXPathExpressionBuilder xPathBuilder = null;
	/**
	 * Report buffer; null until createLog runs or appendLog first needs it.
	 */
	private StringBuffer log = null;

	/**
	 * Connects right away, so a failure to connect or to list projects surfaces as NdRomException
	 * here, before run is ever called.
	 */
	public NdRomAdminSFFormMigrationUtil(NdWorkspaceConnection connection, NdRomAdmin admin) throws NdRomException {
		this.admin = admin;
		initConnection(connection);
	}

	private void initConnection(NdWorkspaceConnection connection) throws NdRomException {
		this.connection									= connection;
		// The context opened here is reused for the version-control check, for schema lookup in
		// extractItems and for the cancel-checkout root, and is closed by releaseConnection.
		this.connectionContext = NdRomAdminSupport.connectContext(this.connection, new NdPromptCredentialsProvider(), 1);
		this.projects         									= NdRomAdminSFMigrationSupport.getProjects(connection, connectionContext);
	}

	private void migrateAllProjects() throws NdRomException {
		// Read once per run, so every item in every project goes through the same versioned or
		// unversioned path.
		boolean versioned = connectionContext.isVersionControlledRepository();

		appendLog(NdStrings.formatString("StartingMigration", connection.getRepositoryName()));

		for (int n = 0; n < projects.size(); n++) {
			NdPromProject scannedProject = (NdPromProject)projects.get(n);
			appendLog(NdStrings.formatString("StartingProject", scannedProject.getDisplayName()));
			// Only items that pass FormSchemaFilter come back here; other item types in the
			// project are not touched.
			NdPromItem[] forms = extractItems(scannedProject);

			for (int x = 0; x < forms.length; x++) {
				appendLog(NdStrings.formatString("ProcessingForm", forms[x].getDisplayName()));

				if (!versioned)
					migrateUnversionedItem(scannedProject, forms[x]);
				else
					migrateVersionedItem(scannedProject, forms[x]);
			}
		}
	}

	/**
	 * Creating the buffer on demand lets logging work even before run has called createLog.
	 */
	private void appendLog(String logMessage) {
		if (this.log == null) {
			createLog();
		}

		this.log.append(logMessage + "\n");
	}

	/**
	 * Each stored version gets its own fresh template instance, and all of them are handed over
	 * together in the order getItemVersions returned them.
	 */
	private void migrateVersionedItem(NdPromProject scanProject, NdPromItem formContent) throws NdRomException {
		if (formTemplate == null) {
			formTemplate = NdRomAdminSFMigrationSupport.getFormTemplate(scanProject);
		}

		try {
			NdPromItem[] versionedForms = NdRomAdminSFMigrationSupport.getItemVersions(scanProject, formContent);
			NdPromInstance[] versionedInstances = new NdPromInstance[versionedForms.length];

			for (int n = 0; n < versionedForms.length; n++) {
				versionedInstances[n] = (NdPromInstance)formTemplate.generateInstantiation(true, true);
				// The version number is one-based: three versions log 1, 2 and 3.
				appendLog(NdStrings.formatString("ProcessVersion", "" + (n + 1)));
				migrateItem(versionedForms[n], versionedInstances[n]);
			}

			NdRomAdminSFMigrationSupport.replaceVersionedInstance(admin, connection, scanProject, formContent, versionedInstances);
		} catch (NdTemplateException e) {
			throw new NdRomException(e);
		} catch (NdDefaultValueException e) {
			throw new NdRomException(e);
		}
	}

	/**
	 * Template and default-value failures from instance generation are wrapped in NdRomException,
	 * as in the versioned path.
	 */
	private void migrateUnversionedItem(NdPromProject scanProject, NdPromItem formContent) throws NdRomException {
		if (formTemplate == null)
			formTemplate = NdRomAdminSFMigrationSupport.getFormTemplate(scanProject);

		NdPromInstance formInstance = null;

		try {
			formInstance = (NdPromInstance)formTemplate.generateInstantiation(true, true);
			migrateItem(formContent, formInstance);
			NdRomAdminSFMigrationSupport.replaceUnversionedInstance(admin, connection, scanProject, formContent, formInstance);
		} catch (NdTemplateException e) {
			throw new NdRomException(e);
		} catch (NdDefaultValueException e) {
			throw new NdRomException(e);
		}
	}

	/**
	 * initPageModel must come first because the later steps read pageModel; applyFormName,
	 * applyComment and applyEntityManagementProperties read the stored item directly.
	 */
	private void migrateItem(NdPromItem promItem, NdPromInstance itemInstance) throws NdRomException {
		initPageModel(promItem);

		NdPromSmartFormsForm form = new SmartFormsForm(itemInstance);

		applyFormName(promItem, form);
		applyDocumentType(form);
		applyPageReferences(form);
		applyRulesetReferences(form);
		applyParameters(form);
		applyDisplayOptions(form);
		applySubmissionOptions(form);
		applyComment(promItem, form);
		applyEntityManagementProperties(promItem, form);
	}

	private void applyFormName(NdPromItem promItem, NdPromSmartFormsForm newForm) throws NdRomException {
		appendLog(NdStrings.getString("SetName"));
		NdPromSmartFormsFormContent formContent = (NdPromSmartFormsFormContent)promItem.getItemContent();
		String name = formContent.getIdeName();
		NdPromInstance inst = (NdPromInstance)newForm.getInstance();
		inst.setName(name);
		// The name is set on both the underlying instance and the form wrapper so the two stay
		// consistent.
		newForm.setName(name);
	}

	private void applyDocumentType(NdPromSmartFormsForm newForm) throws NdRomException {
		appendLog(NdStrings.getString("SetDocType"));
		// The model's document type becomes the ruleset document type's advisor class name.
		String documentType = pageModel.getDocumentType();
		String externalPropertyName = "";
		NdXPathExpressionBuilder documentTypeXPathBuilder = getXPathBuilder();
		Node externalPropertyNameSearchResult = null;

		try {
			// Selects the default XForms instance in the model document and uses only the first
			// match.
			externalPropertyNameSearchResult = documentTypeXPathBuilder.compile("//xforms:model/xforms:instance[@id='smartform-default-instance']")
				.selectNodes(pageModel.getDocument().getDocumentElement())[0];
		} catch (NdXPathException e) {
			throw new NdRomException(e);
		}

		// externalPropertyName stays "" when the instance node has no element child. Text and
		// other non-element children are skipped.
		if (externalPropertyNameSearchResult != null) {
			Node child = externalPropertyNameSearchResult.getFirstChild();
			while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
				child = child.getNextSibling();
			}
			if (child != null) {
				externalPropertyName = child.getNodeName();
			}
		}

		NdPromSmartFormsRulesetDocumentType ndpsf = newForm.getDocumentType();
		ndpsf.setAdvisorClassName(documentType);
		ndpsf.setExternalPropertyName(externalPropertyName);
	}

	/**
	 * The builder is created once and cached; the xforms prefix is registered so the expression in
	 * applyDocumentType can resolve it.
	 */
	private NdXPathExpressionBuilder getXPathBuilder() {
		if (this.xPathBuilder == null) {
			this.xPathBuilder = NdXPathExpressionBuilderFactory.createBuilder();
			this.xPathBuilder.registerPrefix("xforms", "http://www.w3.org/2002/xforms");
		}
		return this.xPathBuilder;
	}

	private void applyPageReferences(NdPromSmartFormsForm newForm) {
		appendLog(NdStrings.getString("SetPageRefs"));
		// The cast requires pageModel to be an NdDevSmartFormsFormModel; any other model type
		// fails here with ClassCastException.
		newForm.setPages(((NdDevSmartFormsFormModel)pageModel).getPageReferences());
	}

	private void applyRulesetReferences(NdPromSmartFormsForm newForm) {
		appendLog(NdStrings.getString("SetRulesetRefs"));
		newForm.setRulesets(((NdDevSmartFormsFormModel)pageModel).getRulesetReferences());
	}

	private void applyParameters(NdPromSmartFormsForm newForm) {
		appendLog(NdStrings.getString("SetParams"));
		Hashtable params = pageModel.getFormParameters();
		Enumeration keys = null;
		// One new parameter is created per table entry, so an empty table yields an empty array
		// rather than null.
		NdPromSmartFormsRulesetParameter[] newParms = new NdPromSmartFormsRulesetParameter[params.size()];
		NdSmartFormsFormProperty currFormProp = null;
		keys = params.keys();

		for (int n = 0; n < params.size(); n++) {
			newParms[n] = newForm.createParameter();
			// The enumeration and the counter both cover the table size, so each key is read
			// exactly once; Hashtable order is unspecified, so parameter order need not match the
			// source.
			currFormProp = (NdSmartFormsFormProperty)params.get(keys.nextElement());
			newParms[n].setName(currFormProp.getName());
			newParms[n].setDataType(currFormProp.getDataType());
			newParms[n].setValue(currFormProp.getValue());
		}

		newForm.setParameters(newParms);
	}

	private void applyDisplayOptions(NdPromSmartFormsForm newForm) {
		appendLog(NdStrings.getString("SetDisplayOptions"));
		NdSmartFormsProperties props = getFormProperties();
		// Display flags come from the same properties object as the submission options, read
		// through getFormProperties.
		newForm.setHideNavigationBar(props.getProperty(hideButtonsKey));
		newForm.setAllowDynamicNavigation(props.getProperty(dynamicNavigationKey));
		newForm.setHideTabs(props.getProperty(hideTabBarKey));
		newForm.setHeaderURL(props.getProperty(headerUrlKey));
	}

	private void applySubmissionOptions(NdPromSmartFormsForm newForm) {
		appendLog(NdStrings.getString("SetSubmissionOptions"));
		NdSmartFormsProperties props = getFormProperties();
		newForm.setDeleteHiddenData(props.getProperty(deleteHiddenDataKey));
		newForm.setInstanceToSubmit(props.getProperty(instanceToSubmitKey));
	}

	/**
	 * When the stored item has no comment content, this step sets no comment on either the
	 * instance or the form.
	 */
	private void applyComment(NdPromItem promItem, NdPromSmartFormsForm newForm) throws NdRomException {
		appendLog(NdStrings.getString("SetComment"));
		NdPromSmartFormsFormContent formContent = (NdPromSmartFormsFormContent)promItem.getItemContent();
		NdPromTextContent comment = formContent.getCommentContent();
		String sourceComment = null;

			if (comment != null) {
				sourceComment = comment.generate();
				NdPromInstance inst = (NdPromInstance)newForm.getInstance();
				inst.setComment(sourceComment);
				newForm.setComment(sourceComment);
			}
	}

	private void initPageModel(NdPromItem promItem) throws NdRomException {
		try {
			appendLog(NdStrings.getString("InitPageModel"));
			// A new model instance is obtained for each item, so no parsed state carries over from
			// the previous form.
			pageModel = NdDevSmartFormsPageModelFactory.tryGetFormSetPageModelInstance();


			// The stored model content is decoded before being parsed; initialization failures are
			// wrapped in NdRomException.
			String decodedModelString = NdRomAdminSFMigrationSupport.getDecodedModelString(
				((NdPromSmartFormsFormContent)promItem.getItemContent()).getFormModelContent());
			pageModel.initialize(decodedModelString);


		} catch (NdSmartFormsInitializationException e) {
			throw new NdRomException(e);
		}
	}

	private NdPromItem[] extractItems(NdPromProject scanProject) throws NdRomException {
		NdPromDefaultItemExtractor extractor = null;
		// A new schema support object and extractor are built for each project, both using the
		// connection context's schema manager.
		NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(connectionContext.getSchemaManager());
		extractor = new NdPromDefaultItemExtractor(schemaSupport);

		NdPromSchemaTypeFilter filter = new FormSchemaFilter(schemaSupport);
		extractor.setFilter(filter);

		NdPromItem[] extractedItems = null;
		extractedItems = extractor.extract(scanProject);
		return extractedItems;
	}

	public void run() throws NdRomException {
		try {
			// A fresh report buffer is started so each run produces its own report.
			createLog();
			copyTemplates();

			if (connectionContext.isVersionControlledRepository()) {
				NdLocation root = connectionContext.getRoot().getLocation();
				// Checkouts at the repository root are cancelled before any items are replaced.
				admin.cancelCheckOut(connection, root, true);
			}

			migrateAllProjects();
			releaseConnection();
			deleteTempFolder();
			saveReport();
		} catch (Exception e) {
			appendLog(e.getMessage());
			appendLog(stackTraceOf(e));
			saveReport();
			throw new NdRomException(e);
		}
	}

	private void saveReport() throws NdRomException {
		// Nothing is written when no buffer exists.
		if (log != null)
			try {
				NdIOUtil.saveTextFile(reportFileName, log.toString());
			} catch (IOException e) {
				throw new NdRomException(e);
			}
	}

	/**
	 * Prints the full stack trace into an in-memory writer so it can be appended to the report
	 * text.
	 */
	private String stackTraceOf(Throwable e) {
		String trace = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();
		trace = sw.toString();
		return trace;
	}

	private void createLog() {
		log = new StringBuffer();
	}

	private void copyTemplates() throws NdRomException {
		String sourcePath = this.templateSourceFolder;
		String targetPath = this.templateTargetFolder;

		appendLog(NdStrings.getString("CopyTemp"));

		try {
			NdIOUtil.copyFolder(sourcePath, targetPath);
		} catch (IOException e) {
			throw new NdRomException(e);
		}
	}

	private void deleteTempFolder() {
		appendLog(NdStrings.getString("DeleteTemp"));
		NdIOUtil.deleteFolder(this.libFolder);
	}

	private void releaseConnection() throws NdRomException {
		NdRomAdminSupport.disconnectContext(connectionContext);
	}

	/**
	* NdPromSchemaTypeFilter implementation that filters items in order to
	* only let form objects to be part of the extracted item list.
	*/
	private class FormSchemaFilter extends NdPromSchemaTypeFilter {

		/**
		 * The number and the shared schema support are only handed to the parent; all filtering is
		 * done there.
		 */
		FormSchemaFilter(NdRomSchemaSupport schemaSupport) {
			super(301, schemaSupport);
		}
	}
	/**
	 * Same cast requirement as applyPageReferences: pageModel must be an NdDevSmartFormsFormModel.
	 */
	private NdSmartFormsProperties getFormProperties() {
		return ((NdDevSmartFormsFormModel)pageModel).getFormProperties();
	}

	/**
	 * Replaces the template's entity management elements with clones of the stored item's
	 * elements, so the new form holds only the source's elements and never shares element objects
	 * with the source item.
	 */
	private void applyEntityManagementProperties(NdPromItem promItem, NdPromSmartFormsForm newForm)
	throws NdRomException {

		appendLog(NdStrings.getString("SetMP"));

		// The children are taken as an array before any removal, so removing them does not disturb
		// the loop.
		NdInstantiationElement[] childElements = newForm.getEntityManagementProperties().getElements();

		for (int n = 0; n < childElements.length; n++) {
			newForm.getEntityManagementProperties().removeChild(childElements[n]);
		}

		childElements = ((NdPromSmartFormsFormContent)promItem.getItemContent()).getEntityManagementProperties().getElements();

		for (int n = 0; n < childElements.length; n++) {
			newForm.getEntityManagementProperties().addElement((NdInstantiationElement)childElements[n].clone());
		}
	}
}
