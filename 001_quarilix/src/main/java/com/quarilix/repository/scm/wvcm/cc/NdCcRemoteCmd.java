package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.util.NdIOUtil;
import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.cmds.CmdProgress;
import com.ibm.rational.clearcase.remote_core.cmds.CmdProgress.Info;
import com.ibm.rational.clearcase.remote_core.cmds.DescribeFiles;
import com.ibm.rational.clearcase.remote_core.cmds.GetHistory;
import com.ibm.rational.clearcase.remote_core.cmds.GetHistory.EventInfo;
import com.ibm.rational.clearcase.remote_core.cmds.GetVersions;
import com.ibm.rational.clearcase.remote_core.cmds.IVectoredFileCmdListener;
import com.ibm.rational.clearcase.remote_core.cmds.MaterializedVersion;
import com.ibm.rational.clearcase.remote_core.cmds.Mkelem;
import com.ibm.rational.clearcase.remote_core.cmds.Rmname;
import com.ibm.rational.clearcase.remote_core.cmds.Version;
import com.ibm.rational.clearcase.remote_core.cmds.sync.SetConfigSpec;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFileEventKind;
import com.ibm.rational.clearcase.remote_core.copyarea.HijackTreatment;
import com.ibm.rational.clearcase.remote_core.filestate.IFileDescription;
import com.ibm.rational.clearcase.remote_core.rpc.Session;
import com.ibm.rational.clearcase.remote_core.util.Status;
import com.ibm.rational.clearcase.remote_core.vtree.FetchDescendantsOp;
import com.ibm.rational.clearcase.remote_core.vtree.IBranchNode;
import com.ibm.rational.clearcase.remote_core.vtree.ICheckedinVersionNode;
import com.ibm.rational.clearcase.remote_core.vtree.ICheckoutNode;
import com.ibm.rational.clearcase.remote_core.vtree.IVersionNode;
import com.ibm.rational.clearcase.remote_core.vtree.IVersionTree;
import com.ibm.rational.clearcase.remote_core.vtree.IVisitor;
import com.ibm.rational.clearcase.remote_core.vtree.VersionTree;
import com.ibm.rational.stp.client.internal.cc.CcOnlyProviderImpl;
import com.ibm.rational.wvcm.stp.cc.CcResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Location;
import javax.wvcm.Provider;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

/**
 * For invoking CCRC (ClearCase remote client) backend functions.
 */
public class NdCcRemoteCmd {

	/** The WVCM provider */
	private Provider provider;
	
	/** Constructor */
	public NdCcRemoteCmd(Provider provider) {
		this.provider = provider;
	}

	/**
	 * Returns a <code>map</code> from resource location to file
	 * description. Resources that are not versioned, or for which no
	 * description was received, are left out.
	 * 
	 * @throws WvcmException
	 */
	public Map<Location,IFileDescription> describe(CcResource[] resources) throws WvcmException {
		// Pre-filled with null for each versioned file. The listener replaces entries as
		// descriptions arrive, and any still null are dropped.
		HashMap<CopyAreaFile,IFileDescription> mFileStatusDescriptions = new HashMap<CopyAreaFile,IFileDescription>();
		CopyAreaFile[] aFiles = new CopyAreaFile[resources.length];
		for (int i = 0; i < resources.length; i++) {
			aFiles[i] = NdCcSupport.createCopyAreaFile(resources[i]);
			if (aFiles[i] != null)
				mFileStatusDescriptions.put(aFiles[i], null);
		}
		// With nothing versioned, no session is opened and no command runs.
		if (mFileStatusDescriptions.isEmpty())
			return Collections.emptyMap();
		Session sess = getSession();
		// Operands come from the map keys, so files equal under equals() are sent once.
		CopyAreaFile[] operands = mFileStatusDescriptions.keySet().toArray(new CopyAreaFile[0]);
		runCmd(new DescribeFiles(sess, operands, new DescribeFilesListener(mFileStatusDescriptions)));
		HashMap<Location,IFileDescription> result = new HashMap<Location,IFileDescription>();
		// Walks the original array so that each description goes back to the location of its own
		// resource.
		for (int i = 0; i < aFiles.length; i++) {
			if (aFiles[i] != null) {
				IFileDescription fsd = mFileStatusDescriptions.get(aFiles[i]);
				if (fsd != null)
					result.put(resources[i].location(), fsd);
			}
		}
		return result;
	}

	/**
	 * Make the identified file an "Element" of the version control repository. This
	 * is the method that puts files under version control.
	 * 
	 * @param resources
	 *            The file resources.
	 * @param comment
	 *            The checkin comment.
	 * @throws WvcmException
	 */
	public void mkelem(CcResource[] resources, String comment)
			throws WvcmException {
		ArrayList<CopyAreaFile> vResources = new ArrayList<CopyAreaFile>();
		CopyAreaFile[] aFiles = new CopyAreaFile[resources.length];
		for (int i = 0; i < resources.length; i++) {
			try {
				aFiles[i] = NdCcSupport.getCopyAreaFile(resources[i]);
				// Files that are already versioned are skipped, so only new elements are created.
				if (! NdCcSupport.isCopyAreaFileVersioned(aFiles[i]))
					vResources.add(aFiles[i]);
			}
			catch (IOException e) {
				throw NdCcSupport.makeWvcmException(e.getMessage(), resources[i], ReasonCode.NOT_FOUND, e);
			}
		}
		// When every file is already versioned, no session is opened.
		if (vResources.isEmpty())
			return;
		Session sess = getSession();
		CopyAreaFile[] caFiles = vResources.toArray(new CopyAreaFile[0]);
		runCmd(new Mkelem(sess, null, comment, (String)null, true, null, caFiles));
	}
	
	/**
	 * Remove a name from a directory in a VOB namespace.
	 */
	public void rmname(CcResource resource, String comment) throws WvcmException {
		Session sess = getSession();
		Object comp = null; 
			CopyAreaFile file;
			try {
				file = NdCcSupport.getCopyAreaFile(resource);
			} catch (IOException e) {
				throw NdCcSupport.makeWvcmException(e.getMessage(), resource, ReasonCode.ABORTED, e);
			}
			if (file == null)
				return;
			Rmname cmd = new Rmname(sess, new NoOpProgressUI(), comment, new CopyAreaFile[] {file});
			runCmd(cmd);
	}
	
	/**
	 * Set the configuration spec of the view.
	 */
	public void setcs(CcResource resource, String[] aNewConfigSpec, String[] aOldConfigSpec) throws WvcmException {
		Session sess = getSession();
		Object comp = null; 
			CopyAreaFile file;
			try {
				file = NdCcSupport.getCopyAreaFile(resource);
			} catch (IOException e) {
				throw NdCcSupport.makeWvcmException(e.getMessage(), resource, ReasonCode.ABORTED, e);
			}
			if (file == null)
				return;
			// Hijacked files in the copy area are handled with the RENAME treatment.
			SetConfigSpec cmd = new SetConfigSpec(sess, null, file.getCopyArea(), aNewConfigSpec, aOldConfigSpec, 
					HijackTreatment.RENAME, false);
			runCmd(cmd);
	}

	public void ln() {
	}

	/**
	 * Get the version history tree, rooted at the main branch, for  
	 * version specified by the given branch path.
	 * 
	 * @param path
	 *            The branch path, or <code>null</code> for the version
	 *            selected by the view.
	 */
	public List<GetHistory.EventInfo> getVersionHistory(CcResource resource, String path)
		throws WvcmException {
		final ArrayList<GetHistory.EventInfo> result = new ArrayList<EventInfo>();
		CopyAreaFile file = NdCcSupport.createCopyAreaFile(resource);
		if (file == null)
			return result;
		Session sess = getSession();
		IVersionTree vtree = VersionTree.create(file);
		// The tree must be fetched from the server before it is visited or queried.
		runCmd(vtree.createFetchCmd(sess, new FetchDescendantsOp()));
		IVersionNode tempNode = null;
		// No path, then use the version selected by the view.
		if (path == null) {
			tempNode = vtree.getViewSelectedVersion();
		}
		// Choose the version node in the workspace for this version
		// path. If this path doesn't exist in the workspace then
		// choose the parent version that is in the workspace.
		else {
			// Splits checked-in versions into two lists: those on the requested branch exactly,
			// and those on branches whose path is a string prefix of it.
			final ArrayList<ICheckedinVersionNode> branchNodeList =
				new ArrayList<ICheckedinVersionNode>();
			final ArrayList<ICheckedinVersionNode> parentBranchNodeList =
				new ArrayList<ICheckedinVersionNode>();
			vtree.accept(new IVisitor() {
				public boolean visit(IBranchNode node) {
					return true;
				}

				public boolean visit(ICheckedinVersionNode node) {
					String tempPath = getVersionPath(node);
					String tempBranchPath =
						tempPath.substring(0, tempPath.lastIndexOf("/"));
					if (path.equals(tempBranchPath)) {
						branchNodeList.add(node);
					}
					else if (path.startsWith(tempBranchPath)) {
						parentBranchNodeList.add(node);
					}
					return true;
				}

				public boolean visit(ICheckoutNode node) {
					return true;
				}
			});
			int maxNumber = -1;
			if (! branchNodeList.isEmpty()) {
				// Record and compare the largest version number.
				for (IVersionNode node : branchNodeList) {
					String tempPath = getNodePath(node);
					String tempNumberStr = tempPath.substring(tempPath.lastIndexOf("/") + 1);
					int tempNumber = new Integer(tempNumberStr);
					// Keeps the highest version number on the requested branch. For "/main/dev/1"
					// and "/main/dev/3", "/main/dev/3" wins. The number must parse as an int.
					if (tempNumber > maxNumber || tempNode == null) {
						maxNumber = tempNumber;
						tempNode = node;
					}
				}
			}
			else {
				// Find the parent branch in the workspace. It's a parent branch because 
				// it had to be found by removing a path element. The parent branch in the workspace
				// must be the parent with the latest version in the branch.
				String branchPath = path.substring(0, path.lastIndexOf("/"));
				while (tempNode == null) {
					for (IVersionNode node : parentBranchNodeList) {
						String tempPath = getNodePath(node);
						String tempBranchPath =
							tempPath.substring(0, tempPath.lastIndexOf("/"));
						if (tempBranchPath.equals(branchPath)) {
							String tempNumberStr =
								tempPath.substring(tempPath
										.lastIndexOf("/") + 1);
							int tempNumber = new Integer(tempNumberStr);
							if (tempNumber > maxNumber || tempNode == null) {
								maxNumber = tempNumber;
								tempNode = node;
							}
						}
					}
					// Not found: move up one branch level and try again
					if (tempNode == null)
						branchPath = path.substring(0, branchPath.lastIndexOf("/"));
				}
			}
		}
		
		// A checkout is replaced by its predecessor so that the cast to ICheckedinVersionNode
		// below holds.
		if (tempNode instanceof ICheckoutNode)
			tempNode = ((ICheckoutNode) tempNode).getPredecessor();
		final String version = getNodePath(tempNode);
		// With no path, the branch comes from the version, so "/main/dev/4" gives "/main/dev".
		final String branch = path != null ? path : version.substring(0, version.lastIndexOf("/"));
		// Record all of the version branches in the path to the version
		// we're interested in.
		final Map<String,String> ancestorMap = new HashMap<String,String>();
		IBranchNode tempBranchNode = ((ICheckedinVersionNode) tempNode).getParent();
		while (! tempBranchNode.isMain()) {
			ancestorMap.put(getBranchPath(tempBranchNode), 
							getVersionPath(tempBranchNode.getParent()));
			// The parent of a branch is a version, and that version's parent is a branch, so this
			// climbs one branch level per pass.
			tempBranchNode = tempBranchNode.getParent().getParent();
		}
		// Iterate over all the nodes to get this version's ancestry.
		vtree.accept(new IVisitor() {
			public boolean visit(IBranchNode node) {
				// For every branch in requested version's ancestry create an EventInfo
				// record for the event that made that branch.
				String branchPath = getBranchPath(node);
				// Only branches whose path is a prefix of the requested branch, including the
				// branch itself, produce an event.
				if (! branch.startsWith(branchPath))
					return true;
				String owner = node.getCreator();
				// Keeps the owner up to its last dot, so "user.domain" becomes "user".
				if (owner.indexOf(".") != -1)
					owner = owner.substring(0, owner.lastIndexOf("."));
				EventInfo eventInfo =
					new EventInfo(toEpochSeconds(node.getCreationTime()),
						"",
						owner,
						"", // group
						"", // perms
						branchPath);
				result.add(eventInfo);
				return true;
			}

			public long toEpochSeconds(Date date) {
				// The Date holds milliseconds, and EventInfo takes whole seconds, so 1500 ms
				// becomes 1.
				return date.getTime() / 1000;
			}
			
			public EventInfo createVersionEvent(ICheckedinVersionNode node) {
				String owner = node.getCreator();
				if (owner.indexOf(".") != -1)
					owner = owner.substring(0, owner.lastIndexOf("."));
				EventInfo eventInfo =
					new EventInfo(toEpochSeconds(node.getCreationTime()),
						"",
						owner,
						"", // group
						"", // perms
						getVersionPath(node));
				eventInfo.addComment(node.getComment());
				return eventInfo;
			}

			public EventInfo createCheckoutEvent(ICheckoutNode node) {
				String owner = node.getCreator();
				if (owner.indexOf(".") != -1)
					owner = owner.substring(0, owner.lastIndexOf("."));
				String vPath = getVersionPath(node.getPredecessor());
				String bPath = vPath.substring(0, vPath.lastIndexOf("/"));
				EventInfo eventInfo =
					new EventInfo(toEpochSeconds(node.getCreationTime()),
						"",
						owner,
						"", // group
						"", // perms
						bPath + "/CHECKEDOUT");
				return eventInfo;
			}

			public boolean visit(ICheckedinVersionNode node) {
				// For every version in the requested version's branch
				// or in ancestral branches add an event.
				String eventPath = getVersionPath(node);
				String eventBranchPath =
					eventPath.substring(0, eventPath.lastIndexOf("/"));
				// Every version on the requested branch is added, whatever its number.
				if (branch.equals(eventBranchPath)) {
					// Get the version events leading up to the desired
					// version.
					result.add(createVersionEvent(node));
				}
				// Get the ancestral version events in the same
				// branch as the requested version or in an ancestral
				// branch of the version.
				else if (branch.startsWith(eventBranchPath)) {
					String versionBranchPath =
						version.substring(0, version.lastIndexOf("/"));
					// If the version's branch equal's this version's
					// branch then all versions in this branch that
					// are <= the version should be added.
					if (versionBranchPath.equals(eventBranchPath)) {
						result.add(createVersionEvent(node));
					}
					else {
						// We must be doing version history for an ancestral
						// branch of this version. Get the version of the
						// node in the ancestor branch node's parent branch
						// and check if this node's version is <= the parent
						// branch node to the ancestor node, which is the ancestor
						// node's parent branch. If so then add this version event.
						String branchPathRoot =
							version.substring(0, version.indexOf("/", eventBranchPath.length() +  1));
						String parentVersionPath =
							ancestorMap.get(branchPathRoot);
						int parentVersionNumber = new Integer(parentVersionPath.substring(parentVersionPath
								.lastIndexOf("/") + 1)).intValue();
						if (node.getNumber() <= parentVersionNumber) {
							result.add(createVersionEvent(node));
						}
					}
				}
				return true;
			}

			public boolean visit(ICheckoutNode node) {
				// Include the workspace check-out status of the version only if
				// the version is in the requested version's branch.
				String eventPath = getVersionPath(node.getPredecessor());
				String eventBranchPath =
					eventPath.substring(0, eventPath.lastIndexOf("/"));
				if (branch.equals(eventBranchPath)) {
					// We only get the version node info that leads up
					// to the desired version.
					result.add(createCheckoutEvent(node));
				}
				return true;
			}
		});
		return result;
	}
	
	/**
	 * Get the history events of the resource, most recent last.
	 */
	public List<EventInfo> getHistory(CcResource resource) throws WvcmException {
		ArrayList<EventInfo> result = new ArrayList<EventInfo>();
		Session sess = getSession();
		CopyAreaFile file = NdCcSupport.createCopyAreaFile(resource);
		if (file == null)
			return result;
		GetHistory gh = new GetHistory(sess, file, new HistoryEventCollector(result));
		runCmd(gh);
		return result;
	}

	/**
	 * Get the file contents for the version given by the path.
	 * 
	 * @param resource The file resource.
	 * @param path The VOB path of the version.
	 * @return The version's file data.
	 */
	public String getVersion(CcResource resource, String path) 
		throws WvcmException, IOException {
		Session sess = getSession();
		CopyAreaFile file = NdCcSupport.createCopyAreaFile(resource);
		// Returns null for a resource that isn't versioned.
		if (file == null)
			return null;
		Version caVersion = new Version(file);
		Version version;
		// A path ending in LATEST is first resolved through the session into an extended path.
		if (path.endsWith("/LATEST")) {
			String extPath =
				Version.createExtendedPath(file, path, sess);
			version = new Version(extPath, sess);
		}
		else {
			version = new Version(file, path);
		}
		ContributorFileListener listener = new ContributorFileListener();
		GetVersions cmd =
			new GetVersions("view",
				sess,
				caVersion,
				new Version[]{version},
				listener);
		runCmd(cmd);
		// This is the file from the last endContributor callback.
		File tempFile = listener.getFile();
		byte[] fileData = NdIOUtil.readAllBytes(tempFile);
		String fileDataStr = null;
		try {
			// The version content is decoded as UTF-8.
			fileDataStr = new String(fileData, "UTF8");
		}
		finally {
			cmd.deleteTemporaryFiles();
		}
		return fileDataStr;
	}
	
	Session getSession() throws WvcmException {
		return (Session) ((CcOnlyProviderImpl)provider).getCcrcSession();
	}

	/**
	 * Run the command and throw a <code>WvcmException</code> if it fails.
	 */
	void runCmd(Cmd cmd) throws WvcmException {
	    cmd.run();
		if (! cmd.isOk()) {
			// The resource is null because the failure belongs to the command, not to a single
			// resource. A cause that is already a WvcmException is rethrown unwrapped.
			throw NdCcSupport.makeWvcmException(cmd.getStatus().toString(), 
					null, ReasonCode.ABORTED, 
					(Exception)cmd.getStatus().getCause());
		}
	}
	
	String getBranchPath(IBranchNode node) {
		if (node.isMain())
			return "/main";
		// Recurses through the parent version to its branch, building paths such as
		// "/main/dev/fix".
		String parentBranchPath = getBranchPath(node.getParent().getParent());
		return parentBranchPath + "/" + node.getName();
	}
	
	String getVersionPath(ICheckedinVersionNode node) {
		String basePath = getBranchPath(node.getParent());
		// For example, version 4 on "/main/dev" gives "/main/dev/4".
		return basePath + "/" + node.getNumber();
	}
	
	String getNodePath(IVersionNode node) {
		return node.isCheckout() ?
			getCheckoutPath((ICheckoutNode)node) : getVersionPath((ICheckedinVersionNode)node); 
	}
	
	String getCheckoutPath(ICheckoutNode node) {
		// The checkout name is appended to its predecessor's version path.
		return getVersionPath(node.getPredecessor()) + "/" + node.getName();
	}
	
	// CCRC event listeners

	private static class DescribeFilesListener implements DescribeFiles.IListener {

		private Map<CopyAreaFile,IFileDescription> descriptions;
		
		public DescribeFilesListener(Map<CopyAreaFile,IFileDescription> descriptions) {
			this.descriptions = descriptions;
		}

		public void fileDescription(IFileDescription fileDesc) {
			// Keyed by the file the description reports. describe() finds it only if that key
			// equals the one it put in.
			descriptions.put(fileDesc.getFile(), fileDesc);
		}

		// Take no action when a run completes.
		public void runComplete(Status status) {
		}
		
	}
	
	private static class ContributorFileListener implements GetVersions.Listener {
		private File file;

		public void beginContributor(String branch, MaterializedVersion info) {
			// Does nothing.
		}
		
		public void endContributor(String contributorId, MaterializedVersion info) {
			// Only the last contributor's file is kept.
			file = info.getFile();
		}

		public void runComplete(Status status) {
			// Does nothing.
		}

		public void xferProgress(File target, long bytesDown, long bytesTotal) {
			// Does nothing.
		}
		
		public File getFile() {
			return file;
		}
	}
	
	private static class HistoryEventCollector implements GetHistory.Listener {
		private ArrayList<EventInfo> events;
		
		public HistoryEventCollector(ArrayList<EventInfo> events) {
			this.events = events;
		}
		
		public void historyEvent(EventInfo eventInfo) {
			// Inserting at index 0 reverses the order in which events arrive from the command.
			events.add(0, eventInfo);
		}

		public void runComplete(Status status) {
		}

	}
	
	private static class NoOpVectoredFileListener implements IVectoredFileCmdListener {

		public void beginOperand(CopyAreaFile operand) {
		}

		public void endOperand(CopyAreaFile operand, Status status) {
		}

		public void xferProgress(CopyAreaFile operand, long bytesDone, long bytesTotal) {
		}

		public void fileStateChanged(CopyAreaFileEventKind kind, IFileDescription description) {
		}

		public void runComplete(Status status) {
		}
	}
	
	private static class NoOpProgressUI implements CmdProgress.UI {

		public void beginOne(Info fvInfo) {}
		
		public void endOne(Info fvInfo) throws IOException, InterruptedException {}

		public void beginOneAlias(Info srcInfo, Info linkInfo) {}

	    public void endOneAlias(Info srcInfo, Info linkInfo) throws IOException, InterruptedException {}

		public void runComplete() {}
		
		public void xferProgress(File target, long bytesDown, long bytesTotal) {}
	}
}
