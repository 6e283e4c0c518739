/*
 * Applies a parsed set of form requests to the template instantiations held by a request context,
 * and builds JavaScript snippets that resubmit a form. applyRequests attaches a change listener to
 * each instantiation the request set names, applies every value request, and then hands each
 * structural request (remove, remove-at, remove-all, add) to its handler. It then detaches the
 * listeners and validates every element they recorded, resetting any that fail. Node names of
 * removed elements are kept in removedItems, so later requests against deleted nodes are skipped
 * instead of failing. Elements created by add requests are kept per list node name, so
 * buildListView can later show only those additions.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdDynamicArgListener;
import com.quarilix.template.engine.NdDynamicStructureChangedEvent;
import com.quarilix.template.engine.NdDynamicValueChangedEvent;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.IndexedPathElement;
import com.quarilix.template.engine.TemplatePath;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RequestApplier {

    /**
     * Maps a list's node name to a Vector of the elements that add requests created in it, in the
     * order they were added; buildListView reads it and addListElement fills it.
     */
    private Hashtable elementsByNodeName;
    private InnovatorRequestParser requestSet;
    private NdInnovatorRequestContext context;

    /**
     * Node names of removed elements, with each name as both key and value; it lives as long as
     * the applier, so a later applyRequests call still sees earlier removals.
     */
    private Hashtable removedItems;

    /**
     * ListenerRegistration entries for the current applyRequests call; detachListeners sets it
     * back to null.
     */
    private Vector listeners;

    /**
     * Node name to changed element, filled by the listeners during one applyRequests call; a later
     * change to the same node replaces the earlier entry, so each node is validated once.
     */
    private Hashtable changedElements;


    /**
     * Copies every element named in a value or structure change event into the outer
     * changedElements table, keyed by its node name; events are expected only while requests are
     * applied, after that table has been created.
     */
    private class ElementChangeListener implements NdDynamicArgListener {
	
	private void recordElements(NdInstantiationElement[] changed){
	    for(int i = 0, size = changed.length; i < size; ++i){
		String nodeName = BlazeNodeName.nodeNameFor(changed[i]);
		changedElements.put(nodeName, changed[i]);
	    }
	}
	
	public void dynamicValueChanged(NdDynamicValueChangedEvent event){
	    recordElements(event.getElements());
	}
	public void dynamicStructureChanged(NdDynamicStructureChangedEvent event){
	    recordElements(event.getElements());

	}
	
    }

    /**
     * Builds a script that reads the page URL and, when a query part starts after position 0,
     * rewrites it with a regex that drops parameters whose name, or whose value, begins with
     * "blaze" followed by an underscore or its percent-encoded form; the result is left in the
     * script variable url, which the submit snippets below rely on.
     */
    static String urlCleanupScript(){
        return "var url = document.URL; var queryIndex = url.indexOf(String.fromCharCode(63)); if (queryIndex > 0) { var query = url.substring(queryIndex); var newQuery = query.replace(/(&?blaze(_|%5F)[^=]+=[^&]+(&|$))|([^=&\\?]+=blaze(_|%5F)[^&]+(&|$))/g, new String()); url = url.substring(0, queryIndex); url = url.concat(newQuery); }"; 

    }
    /**
     * Adds to the cleanup script the steps that point the named form's action at the cleaned url
     * and submit it; formName is inserted as-is, so it must be usable as a property of
     * document.forms.
     */
    static String namedFormSubmitScript(String formName){
        
        StringBuffer script =
            new StringBuffer(urlCleanupScript());
        script.append(" document.forms.");
        script.append(formName);
        script.append(".action=url; document.forms.");
        script.append(formName);
        script.append(".submit();");

        return script.toString();
    }

    /**
     * Same as namedFormSubmitScript, but targets the form that owns the element whose handler runs
     * the script, through this.form.
     */
    static String thisFormSubmitScript(){
        StringBuffer script =
            new StringBuffer(urlCleanupScript());
        script.append(" this.form.action=url; this.form.submit();");

        return script.toString();
    }

    /**
     * Ends the this-form submit script with return true so it can serve as a complete event
     * handler body.
     */
    public static String thisFormSubmitReturnScript(){
        StringBuffer allScript = 
            new StringBuffer(thisFormSubmitScript());
        allScript.append(" return true;");

        return allScript.toString();
    }

    /**
     * Ends the named-form submit script with return true so it can serve as a complete event
     * handler body.
     */
    public static String namedFormSubmitReturnScript(String formName){
        StringBuffer allScript =
            new StringBuffer(namedFormSubmitScript(formName));
        allScript.append(" return true;");

        return allScript.toString();
    }

    /**
     * Builds a link click handler that sets the named form's action to the link's href, sets its
     * method from a character code expression, submits the form and returns false so the browser
     * does not also follow the link; unlike the submit scripts, it does no URL cleanup.
     */
    public static String namedFormLinkScript(String formName){
        StringBuffer script =
            new StringBuffer("document.forms.");
        script.append(formName);
        script.append(".action=this.href; document.forms.");
        script.append(formName);
        script.append(".method=String.fromCharCode(112, 111, 115, 116); document.forms.");
        script.append(formName);
        script.append(".submit(); return false;");

        return script.toString();
    }


    /**
     * Both tables of added and removed elements start empty here and are never cleared, so they
     * build up across applyRequests calls on the same applier.
     */
    public RequestApplier(InnovatorRequestParser requestSet, 
			  NdInnovatorRequestContext context){
	this.requestSet = requestSet;
	this.context = context;
	elementsByNodeName = new Hashtable();
	removedItems = new Hashtable();
    }

    /**
     * Every value request runs first, then each structural request in the parser's order, so each
     * add or remove sees the lists as the values and the earlier requests left them. A request of
     * any other type, or a null entry, stops the run with InvalidRequestType, naming its class or
     * null. The listeners are detached in finally, so a failing request does not leave them
     * attached. Validation runs only when every request went through, and changedElements is set
     * back to null even if validation throws.
     */
    public void applyRequests() throws NdInnovatorRequestException {
	attachListeners();
	changedElements = new Hashtable();
	try {

	    InnovatorRequestParser.ValueRequest[] valueSets = requestSet.getValueRequests();
	    for(int i = 0; i < valueSets.length; ++i){
		resolveAndSetValue(valueSets[i]);
	    }
	
	    InnovatorRequestParser.Request[] allRequests = requestSet.getRequests();

	    for(int i = 0; i < allRequests.length; ++i){
		InnovatorRequestParser.Request request = allRequests[i];
		
		if(request instanceof InnovatorRequestParser.RemoveRequest){
		    applyRemoveRequest((InnovatorRequestParser.RemoveRequest)request);
		} else if(request instanceof InnovatorRequestParser.RemoveAtRequest){
		    applyRemoveAtRequest((InnovatorRequestParser.RemoveAtRequest)request);
		} else if(request instanceof InnovatorRequestParser.RemoveAllRequest){
		    applyRemoveAllRequest((InnovatorRequestParser.RemoveAllRequest)request);
		} else if(request instanceof InnovatorRequestParser.AddRequest){
		    applyAddRequest((InnovatorRequestParser.AddRequest)request);
		} else {
		    String className = null;
		    if(request != null){
			className = request.getClass().getName();
		    }
		    throw new NdInnovatorRequestException(
		       NdStrings.formatWithOne("InvalidRequestType", className));
		}
	    }
	} finally {
	    detachListeners();
	}

	try {
	    validateChangedElements();
	} finally {
	    changedElements = null;
	}
    }

    /**
     * Creates a separate listener for each instantiation ID in the request set and registers it.
     * IDs for which the context returns no instantiation are skipped, so changes to them are never
     * validated.
     */
    private void attachListeners(){
	listeners = new Vector();
	String[] insIDs = requestSet.getInstantiationIDs();
	for(int i = 0, size = insIDs.length; i < size; ++i){
	    NdInstantiation instance = context.getInstantiation(insIDs[i]);
	    if(instance != null){
		ListenerRegistration registration =
		    new ListenerRegistration(instance, new ElementChangeListener());
		instance.addDynamicArgListener(registration.listener);
		listeners.addElement(registration);
	    }
	}
    }

    /**
     * Removes each listener from the same instantiation it was added to, then nulls the vector so
     * a second call does nothing.
     */
    private void detachListeners(){
	if(listeners != null) {
	    for(int i = 0, size = listeners.size(); i < size; ++i){
		ListenerRegistration registration = 
		    (ListenerRegistration)listeners.elementAt(i);
		registration.instantiation.removeDynamicArgListener(registration.listener);
	    }
	    listeners = null;
	}
    }

    /**
     * Pairs an instantiation with the listener added to it, so detachListeners can remove that
     * exact listener object.
     */
    private static class ListenerRegistration {
	public NdInstantiation instantiation;
	public NdDynamicArgListener listener;
	public ListenerRegistration(NdInstantiation i,
				    NdDynamicArgListener l){
	    instantiation = i;
	    listener = l;
	}
    }
    
    /**
     * Walks the recorded elements once each. A list that fails validation is emptied and then has
     * its values reinitialized; any other failing element only has its values reinitialized. A
     * runtime exception anywhere in the walk is wrapped and ends the loop, so elements after it
     * are neither validated nor reset.
     */
    private void validateChangedElements() throws NdInnovatorRequestException {
	try{
	    Enumeration e = changedElements.elements();
	    while(e.hasMoreElements()){
		NdInstantiationElement element = (NdInstantiationElement)e.nextElement();
		if(element instanceof NdInstantiationList){
		    NdInstantiationList list = (NdInstantiationList)element;
		    try{
			list.validate();
		    } catch(NdInvalidInstantiationException ex){
			// Clear out constraint violating lists.
			list.removeAll();
			list.initializeAllValues(true);
		    }
		} else {
		    try{
			element.validate();
		    } catch(NdInvalidInstantiationException ex){
			// For other forms of constraint violation,
			// we can just reset to defaults.
			element.initializeAllValues(true);
		    }
		}
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}
    }

    /**
     * Constructs an object list node view
     * that corresponds to the changes previously
     * applied to the list.
     *
     */
    public NdObjectListNode buildListView(NdListNode original) throws NdInnovatorRequestException{
	Vector addedElements = (Vector)elementsByNodeName.get(original.getBLAZE_NodeName());
	NdObjectListNode listView =
	    new NdObjectListNode(original.getInstantiationList(), false);
	// With recorded additions, the view holds the current index of each added element, in add
	// order; elements added at indexes 2 and 5 give a view of 2 then 5, and an element whose path
	// ends without an index gives -1.
	if(addedElements != null){
	    int size = addedElements.size();
	    IndexListView view = new IndexListView();
	    listView.setView(view);
	    for(int i = 0; i < size; ++i){
		view.addIndex(getElementIndex((NdInstantiationElement)addedElements.elementAt(i)));
	    }
	} else {
	    // With no recorded additions, an empty view is used, so none of the list's existing
	    // elements show.
	    listView.setView(new EmptyListView());
	}
	return listView;
    }


    /**
     * Returns true when some entry equals o under NdBaseObject.areEqual, and also when the array
     * is empty; for example an empty array gives true for any o, while {"a"} with "b" gives false.
     */
    private static boolean isEmptyOrContains(Object[] list, Object o){
	boolean isEmpty = false;
	for(int size = list.length, i = 0; i < size; ++i){
	    if(NdBaseObject.areEqual(list[i], o)){
		return true;
	    }
	}
	if(list.length <= 0){
	    isEmpty = true;
	}

	return isEmpty;
    }


    /**
     * A valued element takes a display-value request through setFromDisplayValue, converting the
     * string to a display object only for object display requests; any other request passes the
     * raw string to setValue. A non-valued element is rejected with IllegalPathForSetValueRequest,
     * which describes the request's node.
     */
    private void applyValueRequest(NdInstantiationElement resolvedPath, 
				   InnovatorRequestParser.ValueRequest replacementSet)
    throws NdInnovatorRequestException {

	if(resolvedPath instanceof NdValuedInstance){
	    NdValuedInstance valued = (NdValuedInstance)resolvedPath;
	    if(replacementSet instanceof InnovatorRequestParser.DisplayValueRequest){
		String stringDisplayValue = replacementSet.getValue();
		Object displayValue;
		if(replacementSet instanceof InnovatorRequestParser.ObjectDisplayValueRequest){
		    displayValue = valued.convertStringToDisplayValue(stringDisplayValue);
		} else {
		    displayValue = stringDisplayValue;
		}
		if(NdSystemProperties.isDebugModeEnabled()){
		    System.err.println(
		      NdStrings.formatWithTwo(
			 "SettingDisplayValue",
			 context.describeElement(valued),
			 stringDisplayValue));
		}
		valued.setFromDisplayValue(displayValue);
	    }
	    else {

		String newValue = replacementSet.getValue();
		
		
		if(NdSystemProperties.isDebugModeEnabled()){
		    System.err.println(
		      NdStrings.formatWithTwo(
			 "SettingValue",
			 context.describeElement(valued),
			 newValue));
		}
		valued.setValue(newValue);
		
	    }

	    BlazeNodeName.nodeNameFor(resolvedPath);

	    
	} else {
	    throw new NdInnovatorRequestException(
	      NdStrings.formatWithOne(
		 "IllegalPathForSetValueRequest", 
		 context.getNodeDescription(((InnovatorRequestParser.Request)replacementSet).getNodeName())));
	}
    }

    /**
     * Splits the node name into an instantiation ID and a template path, parses that path without
     * an instantiation, and asks whether the path or one of its shorter forms was marked removed;
     * a parse failure is wrapped as a request exception.
     */
    private boolean isPathRemoved(String pathString) throws NdInnovatorRequestException {
	BlazeNodeName parsed = new BlazeNodeName(pathString);
	String templatePathString = parsed.getPath();
	TemplatePath[] path;
	try{
	    path = TemplatePath.parse(templatePathString, null);                
	} catch(NdTemplateInvalidPathException x){
	    throw new NdInnovatorRequestException(x);
	}
	return isAnyIndexRemoved(parsed.getInstantiationID(), path);        
    }                       


    /**
     * For each i from the last index down to 0, it builds a node name from TemplatePath.join(path,
     * i) and stops at the first name found in removedItems; a three-element path is tested with 2,
     * then 1, then 0.
     */
    private boolean isAnyIndexRemoved(String insID, TemplatePath[] path) throws NdInnovatorRequestException {
	boolean isAnyRemoved = false;
	for(int i = path.length - 1; i >= 0; --i){
	    String pathStringToTest = TemplatePath.join(path, i);
	    String testName = BlazeNodeName.buildNodeName(insID, pathStringToTest);
	    if(removedItems.containsKey(testName)){
		isAnyRemoved = true;
		break;
	    }
	}
	return isAnyRemoved;
    }
      
    /**
     * An invalid path is ignored only when the node, or a path isAnyIndexRemoved derives from it,
     * was removed earlier; any other invalid path, and any other runtime failure, is wrapped and
     * thrown.
     */
    private void resolveAndSetValue(InnovatorRequestParser.ValueRequest replacementSet)
	throws NdInnovatorRequestException {
	String nodeName = ((InnovatorRequestParser.Request)replacementSet).getNodeName();
	NdInstantiationElement resolvedPath;
	try{
	    resolvedPath = context.findElement(nodeName);
	} catch(NdInvalidPathRuntimeException x){
	    // If the element was already deleted, 
	    // we should ignore the value set rather than
	    // reporting an error.
	    if(isPathRemoved(nodeName)){
		return;
	    } else {
		throw new NdInnovatorRequestException(x);
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}
	applyValueRequest(resolvedPath, replacementSet);
    }

    /**
     * Marks the node name of every current element as removed before emptying the list, so later
     * requests that name those elements are skipped rather than failing; a node that is not a list
     * is rejected.
     */
    private void applyRemoveAllRequest(InnovatorRequestParser.RemoveAllRequest remRequest) 
    throws NdInnovatorRequestException {
	String nodeName = ((InnovatorRequestParser.Request)remRequest).getNodeName();
	NdInstantiationElement pathListNode;

	try{
	    pathListNode = context.findElement(nodeName);
	} catch(NdInvalidPathRuntimeException x){
	    // If the element was already deleted,
	    // we should ignore the remove rather than
	    // indicating an error.
	    if(isPathRemoved(nodeName)){
		return;
	    } else {
		throw new NdInnovatorRequestException(x);
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}

	if(pathListNode instanceof NdInstantiationList){
	    NdInstantiationList list = (NdInstantiationList)pathListNode;
	    NdInstantiationElement[] allElements = list.getElements();
	    for(int i = 0; i < allElements.length; ++i){
		markRemoved(nodeName, BlazeNodeName.nodeNameFor(allElements[i]));
	    }
	    list.removeAll();
	} else {
	    throw new NdInnovatorRequestException(
	      NdStrings.formatWithOne(
		 "IllegalPathForRemoveAllRequest",
		 context.getNodeDescription(nodeName)));
	}        
    }

    /**
     * Removes the one element from its parent list and then marks its node name removed; an
     * element whose parent is not a list is rejected with IllegalPathForRemoveAtRequest.
     */
    private void applyRemoveAtRequest(InnovatorRequestParser.RemoveAtRequest remRequest) 
    throws NdInnovatorRequestException {
	String nodeName = ((InnovatorRequestParser.Request)remRequest).getNodeName();
	NdInstantiationElement resolvedPath;

	try{
	    resolvedPath = context.findElement(nodeName);
	} catch(NdInvalidPathRuntimeException x){
	    // If the element was already deleted,
	    // we should ignore the remove rather than
	    // indicating an error.
	    if(isPathRemoved(nodeName)){
		return;
	    } else {
		throw new NdInnovatorRequestException(x);
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}

	NdInstantiationElement parentNode = resolvedPath.getParent();

	if(parentNode instanceof NdInstantiationList){
	    NdInstantiationList parentList = (NdInstantiationList)parentNode;
	    parentList.removeChild(resolvedPath);
	    markRemoved(BlazeNodeName.nodeNameFor(parentNode), nodeName);
	} else {
	    throw new NdInnovatorRequestException(
	      NdStrings.formatWithOne(
		 "IllegalPathForRemoveAtRequest",
		 context.getNodeDescription(nodeName)));
	}
    }


    /**
     * The table is keyed by pathString, the full node name that isPathRemoved later rebuilds and
     * looks up.
     */
    private void markRemoved(String insID, String pathString) {
	removedItems.put(pathString, pathString);
	if(NdSystemProperties.isDebugModeEnabled()){
	    System.err.println(
	      NdStrings.formatWithOne(
		 "RemovedItemFromList",
		 context.getNodeDescription(pathString)));
	}
    }

    /**
     * Gives the element's position in its parent list, taken from the last element of its parsed
     * path, or -1 when that last element has no index.
     */
    private int getElementIndex(NdInstantiationElement element) 
    throws NdInnovatorRequestException {
        return getIndexOfPath(element.getInstantiation(), element.getPath());
    }

    /**
     * For example, a path whose last element is indexed 3 gives 3, and a path whose last element
     * has no index gives -1.
     */
    private int getIndexOfPath(NdInstantiation ins, String pathString) 
    throws NdInnovatorRequestException {
	int index = -1;
	TemplatePath[] path;
	try{
	    path = TemplatePath.parse(pathString, ins);
	} catch(NdTemplateInvalidPathException x){
	    throw new NdInnovatorRequestException(x);
	}
	TemplatePath last = path[path.length - 1];
	if(last instanceof IndexedPathElement){
	    index = ((IndexedPathElement)last).getIndex();
	}
	return index;
    }

    /**
     * Appends newElement to the Vector for the list's node name, creating the Vector on the first
     * add. In debug mode it prints the new value, or for a non-valued element the template path,
     * falling back to the template exception's text.
     */
    private void addListElement(NdInstantiationList list, NdInstantiationElement newElement){
	String listNodeName = BlazeNodeName.nodeNameFor(list);
	Vector addedElements = (Vector)elementsByNodeName.get(listNodeName);
	if(addedElements == null){
	    addedElements = new Vector();
	    elementsByNodeName.put(listNodeName, addedElements);
	}
	addedElements.addElement(newElement);
	if(NdSystemProperties.isDebugModeEnabled()){
	    if(newElement instanceof NdValuedInstance){
		System.err.println(
		   NdStrings.formatWithTwo(
		      "AddedValueToList",
		      ((NdValuedInstance)newElement).getValue(),
		      context.getNodeDescription(listNodeName)));
	    } else {
		String templatePathString;
		try{
                    templatePathString = newElement.getTemplate().getPath().toString();
		} catch(NdTemplateException x){
		    templatePathString = x.toString();
		}
		System.err.println(
		   NdStrings.formatWithTwo(
		      "AddedInstanceOfTemplateToList",
		      templatePathString,
		      context.getNodeDescription(listNodeName)));
	    }
	}

    }


    /**
     * Display requests yield a display object for object display requests and the raw string for
     * the rest; every other request is converted with convertStringToJavaObject.
     */
    private Object convertRequestValue(NdInstantiationList list,
				     	InnovatorRequestParser.ValueRequest valueRequest) 
    throws NdInnovatorRequestException {
	Object toSet;
	if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
	    if(valueRequest instanceof InnovatorRequestParser.ObjectDisplayValueRequest){
		toSet = list.convertStringToDisplayValue(valueRequest.getValue());
	    } else {
		toSet = valueRequest.getValue();
	    }
	}
	else {
	    toSet = list.convertStringToJavaObject(valueRequest.getValue());
	}
	return toSet;
    }

    /**
     * If the resolved node's path ends in an index, the request names a position in its parent
     * list and must be an AddAtRequest, which inserts there. Otherwise the node is the list
     * itself, an AddAtRequest is rejected, and the add appends. Object lists and template lists
     * are handled separately, and only a created element is recorded for buildListView.
     */
    private void applyAddRequest(InnovatorRequestParser.AddRequest addRequest) 
    throws NdInnovatorRequestException {
	String nodeName = ((InnovatorRequestParser.Request)addRequest).getNodeName();
	NdInstantiationElement resolvedPath;

	try{
	    resolvedPath = context.findElement(nodeName);
	} catch(NdInvalidPathRuntimeException x){
	    // If the element was already deleted,
	    // we should ignore the add request rather
	    // than indicating an error.
	    if(isPathRemoved(nodeName)){
		return;
	    } else {
		throw new NdInnovatorRequestException(x);
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}

	int index = getElementIndex(resolvedPath);
	NdInstantiationElement parentNode;
	// For example, a node ending at index 2 inserts at position 2 of its parent list, while an
	// index of -1 means the node itself must be the list.
	if(index >= 0){
	    parentNode = resolvedPath.getParent();
	} else {
	    parentNode = resolvedPath;
	}
	if(parentNode instanceof NdInstantiationList){
	    NdInstantiationList list = (NdInstantiationList)parentNode;
	    boolean templateList;
	    try{
		templateList = NdInnovatorModelUtil.isTemplateList(list);
	    } catch(NdTemplateException x){
		throw new NdInnovatorRequestException(x);
	    }
	    NdInstantiationElement newElement = null;
	    InnovatorRequestParser.ValueRequest valueRequest = addRequest.getValueRequest();


	    // Object lists: a valued selection list needs a value request and skips a value it already
	    // holds, leaving newElement null; any other object list gets a new default element.
	    if(!templateList){
		boolean listAdd = false;
		try{
		    listAdd = (list.isSelection() && list.getTemplate().isValued() == true);
		} catch(NdTemplateException x){
		    throw new NdInnovatorRequestException(x);
		}

		if(listAdd == true && valueRequest == null){
		    throw new NdInnovatorRequestException(
		       NdStrings.formatWithOne(
			  "AddRequestForValuedSelectionMustHaveSetValue",
			  context.getNodeDescription(nodeName)));
		}
		if(index >= 0){
		    if(!(addRequest instanceof InnovatorRequestParser.AddAtRequest)){
			throw new NdInnovatorRequestException(
			  NdStrings.formatWithOne(
			     "IllegalPathForAddAtRequest",
			     context.getNodeDescription(nodeName)));
		    }
		    // The value is converted with convertRequestValue and looked up first, so a repeated
		    // value does not create a duplicate instance.
		    if(listAdd == true){
			if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
			    Object wantValue = convertRequestValue(list, valueRequest);
			    if(NdValueListNodeBase.findByDisplayValue(list, wantValue) == null){
				newElement = 
				NdObjectValueSelectionNode.insertDisplayValueInstance(list, wantValue, index);
			    }
			} else {
			    Object wantValue = convertRequestValue(list, valueRequest);
			    if(NdValueListNodeBase.findByValue(list, wantValue) == null){
				newElement =
				NdObjectValueSelectionNode.insertValueInstance(list, wantValue, index);
			    }
			}
		    } else {
			newElement = 
			    NdObjectModifiableListNode.insertNewElementAt(list, index);
		    }
		} else {
		    if(addRequest instanceof InnovatorRequestParser.AddAtRequest){
			throw new NdInnovatorRequestException(
			   NdStrings.formatWithOne(
			      "IllegalPathForAddRequest",
			      context.getNodeDescription(nodeName)));
		    }
		    if(listAdd == true){
			if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
			    Object wantValue = convertRequestValue(list, valueRequest);
			    if(NdValueListNodeBase.findByDisplayValue(list, wantValue) == null){
				newElement =
				    NdObjectValueSelectionNode.addDisplayValueInstance(list, wantValue);
			    }
			} else {
			    Object wantValue = convertRequestValue(list, valueRequest);
			    if(NdValueListNodeBase.findByValue(list, wantValue) == null){
				newElement = 
				    NdObjectValueSelectionNode.addValueInstance(list, wantValue);
			    }
			}
		    } else {
			newElement = NdObjectModifiableListNode.appendNewElement(list);
		    }
		}

		
		// A value that the valued-selection path did not use is applied to the new default
		// element, and only value lists accept it; when listAdd is false, newElement was always
		// created above.
		if(valueRequest != null){
		    if(listAdd == false){
			boolean valueList;
			try{
			    valueList = NdInnovatorModelUtil.isValueList(list);
			} catch(NdTemplateException x){
			    throw new NdInnovatorRequestException(x);
			}
			if(valueList == false){
			    throw new NdInnovatorRequestException(
			       NdStrings.formatWithOne(
				  "IllegalPathForAddSetValueRequest",
				  context.getNodeDescription(nodeName)));
			}
			applyValueRequest(newElement, valueRequest);
		    }
		}
	    } else {
		// Template lists always need a value request, which picks the element to create by display
		// value, bean class name or plain value.
		if(valueRequest == null){
		    throw new NdInnovatorRequestException(
		       NdStrings.formatWithOne(
			  "AddRequestMustHaveSetValue",
			  context.getNodeDescription(nodeName)));
		}
		if(index >= 0){
		    if(!(addRequest instanceof InnovatorRequestParser.AddAtRequest)){
			throw new NdInnovatorRequestException(
			   NdStrings.formatWithOne(
			      "IllegalPathForAddAtRequest",
			      context.getNodeDescription(nodeName)));
		    }
		}
		else {
		    if(addRequest instanceof InnovatorRequestParser.AddAtRequest){
			throw new NdInnovatorRequestException(
			   NdStrings.formatWithOne(
			      "IllegalPathForAddRequest",
			      context.getNodeDescription(nodeName)));
		    }
		}

		if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
		    String displayValue = 
			valueRequest.getValue();
		    // In a selection, an existing element with the same display value means nothing is
		    // added.
		    boolean toOverride = true;
		    if(list.isSelection()){
			if(NdTemplateSelectionNode.lookupElementByDisplayValue(list, displayValue) != null){
			    toOverride = false;
			}
		    }
		    if(toOverride == true){
			if(index >= 0){
			    newElement = 
				NdTemplateListNodeBase.insertDisplayElement(list, displayValue, index);
			} else {
			    newElement = 
				NdTemplateListNodeBase.addDisplayElement(list, displayValue);
			}
		    }
		} else if(valueRequest instanceof InnovatorRequestParser.BeanClassValueRequest){
		    String componentClassName = valueRequest.getValue();
		    // In a selection, an existing element with the same class name means nothing is added.
		    boolean toOverride = true;
		    if(list.isSelection()){
			if(NdTemplateSelectionNode.lookupElementByClassName(list, componentClassName) != null){
			    toOverride = false;
			}
		    }
		    if(toOverride == true){
			if(index >= 0){
			    newElement =
				NdTemplateListNodeBase.insertClassNameElement(list, componentClassName, index);
			} else {
			    newElement = 
				NdTemplateListNodeBase.addClassNameElement(list, componentClassName);
			}
		    }
		}

		else {
		    String value = 
			valueRequest.getValue();
		    // In a selection, an existing element with the same value means nothing is added.
		    boolean toOverride = true;
		    if(list.isSelection()){
			if(NdTemplateSelectionNode.lookupElementByValue(list, value) != null){
			    toOverride = false;
			}
		    }
		    if(toOverride == true){
			if(index >= 0){
			    newElement = 
				NdTemplateListNodeBase.insertValueElement(list, value, index);
			} else {
			    newElement = 
				NdTemplateListNodeBase.addValueElement(list, value);
			}
		    }
		}
	    }

	    // Record the new element only if one was created.
	    if (newElement != null) {
	        addListElement(list, newElement);
	    }
	    
	} else {
	    throw new NdInnovatorRequestException(
	       NdStrings.formatWithOne(
		  "IllegalPathForAddRequest",
		  context.getNodeDescription(nodeName)));
	}
    }

    /**
     * Only selection lists accept a remove request; lists that are not selections, and nodes that
     * are not lists, are rejected with IllegalPathForRemoveValueRequest. The value request decides
     * how the element is found, by display value, value or bean class name. Its path string,
     * toRemove, is turned into a node name in the list's instantiation and marked removed.
     */
    private void applyRemoveRequest(InnovatorRequestParser.RemoveRequest remRequest) 
	throws NdInnovatorRequestException {
	
	String nodeName = ((InnovatorRequestParser.Request)remRequest).getNodeName();
	NdInstantiationElement resolvedPath;
	try{
	    resolvedPath = context.findElement(nodeName);
	} catch(NdInvalidPathRuntimeException x){
	    // If the element was already deleted,
	    // we should ignore the remove rather than
	    // indicating an error.
	    if(isPathRemoved(nodeName)){
		return;
	    } else {

		throw new NdInnovatorRequestException(x);
	    }
	} catch(RuntimeException xx){
	    throw new NdInnovatorRequestException(xx);
	}

	if(resolvedPath instanceof NdInstantiationList){
	    NdInstantiationList list = (NdInstantiationList)resolvedPath;
	    if(list.isSelection()){

		boolean templateList;
		try{
		    templateList = NdInnovatorModelUtil.isTemplateList(list);
		} catch(NdTemplateException x){
		    throw new NdInnovatorRequestException(x);
		}
               
		String toRemove;

		InnovatorRequestParser.ValueRequest valueRequest = remRequest.getValueRequest();

		// For object value selections, the request string is converted by the list before the
		// lookup, except for plain display requests, which pass the string unchanged.
		if(!templateList){
		    if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
			if(valueRequest instanceof InnovatorRequestParser.ObjectDisplayValueRequest){
			    toRemove = 
				NdObjectValueSelectionNode.
				    removeInstanceByDisplayValue(
					list, 
					list.convertStringToDisplayValue(valueRequest.getValue()));
			} else {
			    toRemove = 
				NdObjectValueSelectionNode.
				    removeInstanceByDisplayValue( list, 
								  valueRequest.getValue());
			}
		    } else {
			toRemove = 
			    NdObjectValueSelectionNode.
				removeInstanceByValue(list, 
						      list.convertStringToJavaObject(valueRequest.getValue()));
		    }
	    
		} else {
		    // For template selections, the request string is passed unchanged to the path lookup.
		    if(valueRequest instanceof InnovatorRequestParser.BeanClassValueRequest){
			toRemove = NdTemplateSelectionNode.
			    getPathByClassName(list, valueRequest.getValue());
		    }
		    else {
			if(valueRequest instanceof InnovatorRequestParser.DisplayValueRequest){
			    toRemove = NdTemplateSelectionNode.getPathByDisplayValue(list, valueRequest.getValue());
			} else {
			    toRemove = 
				NdTemplateSelectionNode.getPathByValue(list,valueRequest.getValue());
			}
		    }
		}

		markRemoved(nodeName, BlazeNodeName.nodeNameForPath(list.getInstantiation(), toRemove));
	    } else {
		throw new NdInnovatorRequestException(
		   NdStrings.formatWithOne(
		      "IllegalPathForRemoveValueRequest",
		      context.getNodeDescription(nodeName)));
	    }
	} else {
	    throw new NdInnovatorRequestException(
	       NdStrings.formatWithOne(
		  "IllegalPathForRemoveValueRequest",
		  context.getNodeDescription(nodeName)));
	}
    }
}
