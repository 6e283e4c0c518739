package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromReleaseSourceInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.ReleaseSourceTracker;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Facilitates simultaneous recursive traversal of two source containers.
 *
 * Pairs of matched entries are kept in queues on a stack. When the next pair
 * is a pair of containers, a new queue is built from their entries and pushed
 * onto the stack; otherwise the pair is returned to the caller.
 */
public class NdPromQueryTraversalEngineImpl 
implements NdPromQueryTraversalEngine {

  private Stack pending;
 
  private boolean includeSubFolders = true;
  private boolean instancesOnly = false;
  
  private String versionId1;
  private String versionId2;
  
  /**
   * Constructor.
   */
  public NdPromQueryTraversalEngineImpl( NdPromDiffQueryContext context )
  throws NdRomQueryException
  {
  	// Configuration must be applied first, because initialize already builds the first queue, and
  	// indexing reads includeSubFolders and instancesOnly.
  	applyConfig( context );
  	initialize( context.getTarget1(), context.getTarget2(), 
  				context.getVersionId1(), context.getVersionId2() );
  }
  
  /**
   * Constructor.
   * @param	container1		first source container at start of traversal
   * @param	container2		second source container at start of traversal.
   * @exception NdRomQueryException
   * 			if the targets are invalid or their entries cannot be read.
   */
  public NdPromQueryTraversalEngineImpl( NdPromEntry container1, 
  									   NdPromEntry container2)
  throws NdRomQueryException
  {
  	// With no context both sides read "LocalVersion", and the defaults stay: sub folders included,
  	// all entries included.
  	initialize( container1, container2, 
  	            "LocalVersion", 
  	            "LocalVersion" );
  }
  
  /**
   * Initialize the traversal engine.
   */
  private void initialize( Object container1, Object container2, String vid1, String vid2 )
  throws NdRomQueryException
  {
  	versionId1 = vid1;
  	versionId2 = vid2;
  	
  	// Targets that are not NdPromEntry pass through unchanged, so validateTargets rejects them
  	// before startDiff casts them.
  	container1 = ( container1 instanceof NdPromEntry ) ? 
  	    NdPromContainerVersionedEntryGenerator.getVersionedEntry
  	         ( (NdPromEntry)container1, versionId1 ) : container1;
  	container2 = ( container2 instanceof NdPromEntry ) ? 
  	    NdPromContainerVersionedEntryGenerator.getVersionedEntry
  	         ( (NdPromEntry)container2, versionId2 ) : container2;
  	
  	validateTargets(container1, container2);
  	startDiff( (NdPromEntry)container1, (NdPromEntry)container2 );
  }
  
  /**
   * Apply the configuration of the request to the query.
   */
  private void applyConfig(NdPromDiffQueryContext context)
  {
  	if( context != null && context.getDiffQueryConfig() != null )
  	{
  		includeSubFolders = context.getDiffQueryConfig().isIncludeSubFolders();
  		instancesOnly = context.getDiffQueryConfig().isInstancesOnly();  		
  	}
  }

  /**
   * Validate the queries targets.
   * @param container1 first target
   * @param container2 second target
   * @exception NdRomQueryException query target is invalid
   */
  private void validateTargets(Object container1, Object container2)
  throws NdRomQueryException
  {
  	// validate query targets
  	if( container1 == null || container2 == null )
  		throw new NdRomQueryException(
  			NdStrings.getString("DiffQueryTargetsMustBeNonNull") );
  		
  	// Both targets must be projects, or both must be directories; any other pairing, including a
  	// project with a directory, is rejected.
  	boolean bPassed = false;
	if( container1 instanceof NdPromProject )
	{
		if( !( container2 instanceof NdPromProject ) )
		{
			throw new NdRomQueryException( 
        		NdStrings.getString("DiffQueryTargetsMustBeSameClass") );
		}
		bPassed = true;
	}
		
	if( container1 instanceof NdPromDirectory )
	{
		if( !( container2 instanceof NdPromDirectory ) )
		{
			throw new NdRomQueryException( 
				NdStrings.getString("DiffQueryTargetsMustBeSameClass") );
		}
		bPassed = true;
	}
		
	if( !bPassed )
		throw new NdRomQueryException(
			NdStrings.getString("DiffQueryTargetsAreInvalid") );
  }

  /**
   * Start the traversal for the two targets.
   * @param container1 first target
   * @param container2 second target
   * @exception NdRomQueryException unexpected exception occurs
   */
  private void startDiff( NdPromEntry container1, NdPromEntry container2 )
  throws NdRomQueryException
  {  	
  	pending = new Stack();
  	// Only a pair of project roots keys its entries by location; nested levels always pass false.
  	PairQueue startingQueue = compareEntries(
        collectVersionedEntries(container1, versionId1),
        collectVersionedEntries(container2, versionId2), 
        (container1 instanceof NdPromProject) );
    	pending.push( startingQueue );
  }
  
  /**
   * Returns the versioned entries of a directory, or the directories of a
   * project and of its sub projects.
   * 
   * @return entries array
   * @exception NdRomQueryException
   */
  private Object[] collectVersionedEntries(Object target, String versionId)
  throws NdRomQueryException
  {
  	try
  	{
		// A target that is not a container, including the null side of a one-sided pair, yields no
		// entries, so every entry of the other side comes back unmatched.
		Object[] entries = null;
		if( target instanceof NdPromDirectory )
			entries = NdPromContainerVersionedEntryGenerator.getVersionedEntries( (NdPromDirectory)target, versionId );
		else if( target instanceof NdPromProject )
		{
			NdPromProject project = (NdPromProject)target;
			NdPromDirectory[] dirs = project.getDirectories();
			// Only the direct sub projects are visited; their own sub projects are not searched.
			NdPromEntry[] subFolders = getSubProjectDirectories(project);
			entries = new Object[dirs.length + subFolders.length];
			System.arraycopy(dirs, 0, entries, 0, dirs.length);
			System.arraycopy(subFolders, 0, entries, dirs.length, subFolders.length);
		}
		else
			entries = new Object[0];
		return entries;		
  	}
  	catch( NdRomException exc )
  	{
  		throw new NdRomQueryException( exc );
  	}
  }
  
  /**
   * Returns all dirs of all sub projects of the specified <code>project</code>. 
   * @param project
   * @return a shallow array of directories
   * @exception NdRomException
   */
  private NdPromEntry[] getSubProjectDirectories(NdPromProject project)
  throws NdRomException
  {
  	NdPromProject[] subOjects = project.getSubProjects();
  	Vector dirs = new Vector();
  	for(int i=0; i<subOjects.length; i++)
  	{
  		NdPromDirectory[] folders = subOjects[i].getDirectories();
  		for(int j=0; j<folders.length; j++)
  			dirs.addElement(folders[j]);
  	}
  	NdPromEntry[] results = new NdPromEntry[dirs.size()];
  	dirs.copyInto(results);
  	return results;
  }
  
  /**
   * Compare two arrays entries1 and entries2 and place all matched pairs into
   * a queue.
   *
   * @param	entries1	An array of objects
   * @param	entries2	An array of objects
   * @return	A filled queue of objects.
   * @exception NdRomQueryException
   */
  private PairQueue compareEntries(Object[] entries1, Object[] entries2, 
  								 final boolean isInRoot)
  throws NdRomQueryException
  {
  	// Directories and other entries are indexed in separate maps, so a file never pairs with a
  	// directory. All file pairs are queued before any directory pair.
  	final NdHashMap fileMap1 = new NdHashMap();
  	final NdHashMap jmgMap1 = new NdHashMap();
  	final NdHashMap fileMap2 = new NdHashMap();
  	final NdHashMap jmgMap2 = new NdHashMap();
  	final PairQueue pairs = new PairQueue();
  	  	
  	indexEntries(entries1, fileMap1, jmgMap1, isInRoot);
  	indexEntries(entries2, fileMap2, jmgMap2, isInRoot);
  	matchAndQueue(fileMap1, fileMap2, pairs);
  	matchAndQueue(jmgMap1, jmgMap2, pairs);
  	
  	return pairs;
  }
  
  private void matchAndQueue(NdHashMap keyedMap1, NdHashMap keyedMap2,
  						   PairQueue pairs) 
  {
  	// Each side-1 key is matched exactly, by storage name, first. Only location-keyed root entries
  	// fall back to a matcher.
  	for (Enumeration keys = keyedMap1.keys(); keys.hasMoreElements();)
  	{
  		DiffKey diffKey1 = (DiffKey) keys.nextElement();
  		DiffKey matchKey = diffKey1;
  		Object object1 = keyedMap1.get(diffKey1);
  		Object object2 = keyedMap2.get(diffKey1);
  		if (object2 == null && diffKey1.isUseLocation()) {
  			DiffKey diffKey2 = MatcherFactory.create(diffKey1, keyedMap2)
  				.findMatch(keyedMap2, diffKey1);
  			matchKey = diffKey2;
  			if (diffKey2 != null) {
  				object2 = keyedMap2.get(diffKey2);
  			}
  		}
  		pairs.addPair(new Object[] { object1, object2 });
	    // A matched side-2 entry is removed so it is not paired twice. Whatever remains afterwards
	    // exists only on side 2.
	    if (object2 != null)
	    	keyedMap2.remove(matchKey);
  	}
  	for (Enumeration keys = keyedMap2.keys(); keys.hasMoreElements();)
  	{
		Object object2 = keyedMap2.get((DiffKey) keys.nextElement());
		pairs.addPair(new Object[] { null, object2 });
  	}        	
  }
  
  private void indexEntries(Object[] entries, NdHashMap fileMap, 
  						  NdHashMap jmgMap, boolean isInRoot)
  throws NdRomQueryException
  {
  	for( int i = 0 ; i < entries.length; i++ )
  	{
  		try
  		{
    		if( entries[i] instanceof NdPromDirectory )
    		{
    			if( isIncludedDirectory((NdPromDirectory)entries[i]))
    				jmgMap.put( new DiffKey(entries[i], isInRoot), entries[i] );
    		}
    		else if (isIncludedEntry(entries[i])) {    			
	  			fileMap.put( new DiffKey(entries[i], isInRoot), entries[i] );
    		}
  		}
  		catch( NdRomException exc )
  		{
  			throw new NdRomQueryException(exc);
  		}
  	}
  }
  
  private boolean isIncludedDirectory(NdPromDirectory directory)
  {
	// Directories whose storage name starts with "__Items for__" are always skipped. When
	// includeSubFolders is false, every directory is skipped.
	return includeSubFolders && !directory.getStorageName().startsWith("__Items for__");
  }
  
  private boolean isIncludedEntry(Object entry) throws NdRomException {
	// only include instances if only instances flag is true.
	return !instancesOnly ||
	// instance content delivered as items are included
		   (instancesOnly && (entry instanceof NdPromItem) &&
							  (((NdPromItem)entry).getItemStorageContent() instanceof NdPromInstance))||
	// added elements are included only with content type 3.
			instancesOnly && (entry instanceof NdAddedElement) &&
							 (((NdAddedElement)entry).getContentType() == 3);
  }
  
  /**
   * The first non-null side decides the class; a pair with both sides null is never a container.
   */
  private boolean hasAssignableTarget(Object[] entryPair, Class cls)
  {
	  Object entry = null;
	  if( entryPair[0] != null )
		  entry = entryPair[0];
	  else if( entryPair[1] != null )
		  entry = entryPair[1];
	
	  return( entry != null && cls.isAssignableFrom( entry.getClass() ) );
  }
  
  // check the class of the specified entryPair and return true if they
  // are containers.
  private boolean isContainerPair( Object[] entryPair )
  {
	  // The classes are looked up once by name and cached; a concurrent first call only repeats
	  // the lookup.
	  return ( hasAssignableTarget( entryPair, 
				projectClass != null ? 
				projectClass : ( projectClass = loadClass( "com.quarilix.template.repository.NdPromProject" ) ) ) ||
		   hasAssignableTarget( entryPair, 
				directoryClass!= null ? 
				directoryClass: ( directoryClass = loadClass( "com.quarilix.template.repository.NdPromDirectory" ) ) ) );
  }
  
/**
 * Nested queues are keyed by storage name. They go on top of the stack, so a container's children
 * are returned before its remaining siblings.
 */
private void pushNestedDiff(Object[] target) throws NdRomQueryException {
	Object[] source1 = collectVersionedEntries(target[0], versionId1);
	Object[] source2 = collectVersionedEntries(target[1], versionId2);
	PairQueue nestedQueue = compareEntries(source1, source2, false);
	pending.push( nestedQueue );
}
  
  // return the topmost queue that still has pairs, dropping exhausted ones.
  private PairQueue currentQueue()
  {
	// Exhausted queues are popped. Null means the whole traversal is finished.
	while( pending.size() != 0 )
	{
		PairQueue queue = (PairQueue)pending.peek();
		if( !queue.isExhausted() )
		{
			return queue;
		}
		else
		{
			pending.pop();
		}
	}
	return null;
  }
  
  /**
   * Elements that are not NdPromEntry, such as added elements or a missing side, become null.
   */
  private NdPromEntry[] toEntryArray(Object[] targets) {
  	if(targets != null) {
  		NdPromEntry[] entries = new NdPromEntry[targets.length];
  		for(int i=0; i<targets.length; i++) {
  			entries[i] = (targets[i] instanceof NdPromEntry)
  			? (NdPromEntry)targets[i] : null;
  		}
  		return entries;
  	}
  	return null;
  }
  
  /**
   * Return the next entries to compare
   * @return array with first element being the entry from the first target
   *         and the second element being the entry from the second target
   */
  public NdPromEntry[] nextTargetEntries()
  throws NdRomQueryException
  {
  	return toEntryArray(nextTargets());
  }
  
  /**
   * Return the next object pair. If both objects are of type NdPromEntry, 
   * use nextTargetEntries. Elements of the pair may also be added elements
   * (NdAddedElement).
   * 
   * @return array with first element being the first target
   *         and the second element being the second target
   * @exception NdRomQueryException
   */
  public Object[] nextTargets() throws NdRomQueryException
  {
  	// Container pairs are never returned; they are expanded in place and the loop moves on to the
  	// next pair.
  	Object[] targets = null;
  	while(targets == null) {
  		PairQueue queue = currentQueue();
	  	if( queue == null ) {
	  		targets = null;
	  		break;
	  	}
	  	targets = queue.nextPair();
	  	if (isContainerPair(targets)) {
	  		pushNestedDiff(targets);
	  		targets = null;
	  	}
  	}
  	return targets;
  }


  /**
   * Pairs are kept in insertion order. The cursor only moves forward, so a queue is read once.
   */
  private static class PairQueue
  {
	private Vector items;
	private int cursor;

	public PairQueue()
	{
		items = new Vector();
		cursor = 0;
	}

	public void addPair(Object[] p)
	{
		items.addElement(p);
	}
	
	/**
	 * Callers must check isExhausted first; currentQueue guarantees this in nextTargets.
	 */
	public Object[] nextPair() {
		if (cursor >= items.size()) {
		  throw new NdRomQueryRuntimeException(
			  NdStrings.getString("QueueIsEmpty") );
		} else {
		  return (Object[]) items.elementAt(cursor++);
		}
	}
	
	public boolean isExhausted() {
		return cursor == items.size();
	}

  }
	
  static Class projectClass;
  static Class directoryClass;
	  
  static Class loadClass( String targetClass )
  {
  	try
  	{
  		return Class.forName( targetClass );
  	}
  	catch( ClassNotFoundException exc )
  	{
  		throw new NoClassDefFoundError( exc.getMessage() );
  	}
  }
  
  /**
   * Equality and hash use only storageName. For root entries that is the location string, for
   * nested entries the storage name, and for added elements always their own storage name.
   */
  private static class DiffKey {
	private String storageName;
	private String projectName;
	private String displayName;
	private NdPromReleaseSourceInfo releaseSourceInfo;
	
	/**
	 * Used to differentiate entries according to their location - discounting
	 * differences resulting from different projects.
	 */
	private boolean useLocation;
  	
	public DiffKey(Object entry, boolean useLocation) throws NdRomException
	{
	  this.useLocation = useLocation;
	  // Anything that is not an NdAddedElement is cast to NdPromEntry, so other entry types fail
	  // here.
	  resolveStorageName(entry, useLocation);
	  resolveDisplayName(entry, useLocation);
	  resolveProjectName(entry);
	  resolveReleaseSource(entry);
	}
  
	private void resolveReleaseSource(Object entry) throws NdRomException {
		if (entry instanceof NdPromEntry) {
			NdPromEntry promEntry = (NdPromEntry)entry;
			// A release source is tracked only when the project's "isReleased" attribute is
			// "true"; otherwise getSourceLocation returns null.
			NdRepositoryEntryAttribute[] isReleased =
			promEntry.getProject().getEntryAttributes(
				new String[] { "isReleased" });
			if (isReleased.length > 0 &&
				"true".equals(isReleased[0].getAttbValue())) {
					releaseSourceInfo = new ReleaseSourceTracker(promEntry);
			}
		}
	}
  
	private void resolveStorageName(Object entry, boolean useLocation)
	{
	  if (entry instanceof NdAddedElement)
	  {
		storageName = ((NdAddedElement)entry).getStorageName();
	  }
	  else if (useLocation)
	  {
		storageName = ((NdPromEntry)entry).getLocation().toString();
	  }
	  else
	  {
		storageName = ((NdPromEntry)entry).getStorageName();
	  }
	}
  
	private void resolveDisplayName(Object entry, boolean useLocation)
	throws NdRomException
	{
	  // The display name is set only for root-level NdPromEntry keys; it stays null otherwise.
	  if (useLocation && (entry instanceof NdPromEntry))
	  {
		displayName = ((NdPromEntry)entry).getDisplayName();
	  }
	}
	
	private void resolveProjectName(Object entry) throws NdRomException {
	  if (entry instanceof NdAddedElement)
	  {
		projectName = ((NdAddedElement)entry).getProject().getDisplayName();
	  }
	  else
	  {
		projectName = ((NdPromEntry)entry).getProject().getDisplayName();
	  }
	}
	
	public String getDisplayName()
	{
	  return this.displayName;
	}
  
	/**
	 * @return display name without the "(project)" suffix, or null
	 */
	public String getBaseDisplayName()
	{
		// For example, display name "Rules (P1)" with project "P1" gives "Rules". Without "(P1)"
		// in the display name, the result is null.
		String baseDisplayName = null;
		String input = "(" + projectName + ")";
		if (displayName != null)
		{
			int idx = displayName.indexOf(input);
			if (idx != -1) {
				baseDisplayName = displayName.substring(0, idx).trim();
			}
		}
		return baseDisplayName;
	}
	
	/**
	 * @return	storage name
	 */
	public String getStorageName()
	{
		return storageName;
	}
  
	/**
	 * Returns true if this object was created from an object that was
	 * built from a location.
	 */
	public boolean isUseLocation()
	{
		return useLocation;
	}
  
	public String getSourceLocation() {
		// Failures are swallowed and give null, the same as having no release source. They are
		// printed only in debug mode.
		try {
			return (releaseSourceInfo != null)
			? releaseSourceInfo.getEntryInfoValue("locationVH")
			: null;
		} catch(NdRomException e) {
			if (NdSystemProperties.isDebugModeEnabled()) {
				System.err.println("Error getting source path name");
				e.printStackTrace();
			}
		}
		return null;
	}
  
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object entry)
	{
		boolean tf = false;
		if (entry instanceof DiffKey)
		  tf = this.getStorageName().equals (((DiffKey)entry).getStorageName());
		return tf;
	}
  
	/**
	 * @see java.lang.Object#hashCode
	 */
	public int hashCode()
	{
		return this.getStorageName().hashCode();
	}
  }

  private static class MatcherFactory {
  	/**
  	 * If the key itself, or any key on side 2, has a release source location, the storage matcher
  	 * is used; otherwise the display matcher is used.
  	 */
  	private static boolean anyHasSourceLocation(DiffKey key, NdHashMap keyedMap) {
  		boolean hasLocation = (key.getSourceLocation() != null);
  		if (!hasLocation) {
  			for (Enumeration keyEnum = keyedMap.keys(); keyEnum.hasMoreElements() && !hasLocation;) {
  				DiffKey compareKey = (DiffKey) keyEnum.nextElement();
  				hasLocation = (compareKey.getSourceLocation() != null);
  			}
  		}
  		return hasLocation;
  	}
  	
  	public static KeyMatcher create(DiffKey diffKey, NdHashMap keyedMap) {
		return anyHasSourceLocation(diffKey, keyedMap)
			? (KeyMatcher) new StorageKeyMatcher()
			: new DisplayKeyMatcher() ;
  	}
  }
  
  private static abstract class KeyMatcher {
    KeyMatcher() {
    }
    
    protected abstract String keyOf(DiffKey diffKey);
    protected abstract String altKeyOf(DiffKey diffKey);
    
  	/**
  	 * Four passes run in order: key to key, key to alternate, alternate to key, then alternate to
  	 * alternate. Within a pass, the first candidate in enumeration order wins. For example, "Rules
  	 * (P1)" and "Rules (P2)" only match in the last pass, through "Rules".
  	 */
  	public DiffKey findMatch(NdHashMap keyedMap, DiffKey key) {
	    DiffKey match = null;
		Enumeration keys = keyedMap.keys();
		String keyName = keyOf(key);
		for (;keys.hasMoreElements() && match == null;) {
			DiffKey keyCandidate = (DiffKey) keys.nextElement();
			if (keyName.equals(keyOf(keyCandidate))) {
				match = keyCandidate;
			} 
		}
	    keys = keyedMap.keys();
		if (match == null) {
			for (;keys.hasMoreElements() && match == null;) {
				DiffKey keyCandidate = (DiffKey) keys.nextElement();
				if (keyName.equals(altKeyOf(keyCandidate))) {
					match = keyCandidate;
				}
			}
		}
		// The last two passes are skipped when this key has no alternate.
		if (altKeyOf(key) != null) {
			if (match == null) {
				keys = keyedMap.keys();
				for (;keys.hasMoreElements() && match == null;) {
					DiffKey keyCandidate = (DiffKey) keys.nextElement();
					if (altKeyOf(key).equals(keyOf(keyCandidate))) {
						match = keyCandidate;
					}
				}
			}
			if (match == null) {
				keys = keyedMap.keys();
				for (;keys.hasMoreElements() && match == null;) {
					DiffKey keyCandidate = (DiffKey) keys.nextElement();
					if (altKeyOf(key).equals(altKeyOf(keyCandidate))) {
						match = keyCandidate;
					}
				}
			}
		}
		return match;
  	}
  }

  private static class StorageKeyMatcher extends KeyMatcher {
    public StorageKeyMatcher() {
    	super();
    }
    
    protected String keyOf(DiffKey diffKey) {
    	return diffKey.getStorageName();
    }
    
    protected String altKeyOf(DiffKey diffKey) {
    	return diffKey.getSourceLocation();
    }
  }
  
  private static class DisplayKeyMatcher extends KeyMatcher {
    public DisplayKeyMatcher() {
    	super();
    }
    
    protected String keyOf(DiffKey diffKey) {
    	return diffKey.getDisplayName();
    }    
    
    protected String altKeyOf(DiffKey diffKey) {
    	return diffKey.getBaseDisplayName();
    }
  }

}
