package com.quarilix.template.deploy;

import com.quarilix.util.NdArray;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses Web server requests from an Innovator front-end.
 * Expects an array of request parameter names and values that have
 * a specific syntax which encodes modification operations for value nodes
 * in a fully instantiated <CODE>DeploymentTree</CODE>.
 */
public class InnovatorRequestParser {
	
	/**
	 * Sole constructor.
	 * @param	paramNames		array of request parameter names
	 * @param	paramValues		array of string arrays containing values of corresponding param name
	 *								in paramNames
	 */
	public InnovatorRequestParser(String[] paramNames, String[][] paramValues) {
		
		// The arrays are kept as given, and names and values are paired by index.
		m_paramNames = paramNames;
		m_paramValues = paramValues;
		m_setDisplayValueRequests = new Vector();
		m_requests = new NdArray();
	}

	/**
	 * Parses the request parameter names and values and creates the 
	 * array of requests that can be invoked on nodes of the current deployment tree 
	 * instance.
	 */
	public void parseParameters() throws NdInnovatorRequestException {

		// m_paramValues is read in parallel with m_paramNames, so it must have at least one entry
		// per name.
		int length = m_paramNames.length;
		String paramName;
		for (int i = 0; i < length; i++) {
			paramName = m_paramNames[i];
			// Debug output of the parameter and its values
			if (NdSystemProperties.isDebugModeEnabled()) {
				System.err.print(NdStrings.formatWithOne("ParsingRequestParameter", m_paramNames[i]));
				for (int j = 0; j < m_paramValues[i].length; j++) {
					if(j>0){
						System.err.print(", ");
				}
					System.err.print(m_paramValues[i][j]);
				}
				System.err.println();
			}
			// Parameters without the "blaze_" prefix are skipped. A "blaze_" parameter that fails
			// to parse throws and stops the loop, but requests from earlier parameters stay in
			// place.
			if (paramName.startsWith("blaze_")) {
				parseBlazeParam(paramName, m_paramValues[i]);
			}
		}
		// Sorting happens once, after every parameter is parsed, so getRequests returns list
		// operations in compareTo order rather than in form order. The "set" value requests are
		// not sorted and keep parameter order.
		m_requests.sortQuick();
	}
	
	/**
	 * Gets the array of all operations which modify instance nodes.
	 */
	public ValueRequest[] getValueRequests() {
		// Returns a new array on each call, in the order the "set" parameters were parsed.
		ValueRequest[] result = new ValueRequest[m_setDisplayValueRequests.size()];
		m_setDisplayValueRequests.copyInto(result);
		return result;
	}

	/**
	 * Gets the array of all operations which add to or remove from instance list.
	 */
	public Request[] getRequests() {
		// Before parseParameters this is empty.
		Request[] result = new Request[m_requests.count()];
		m_requests.copyInto(result);
		return result;
	}

	/**
	 * Collects the instantiation ID's into the hashtable from all the
	 * Request's in the given list.
	 */
	private void collectIDsFromList(Hashtable aTable, Vector aList) {

		int size = aList.size();
		String id;
		Request r;
		for (int i = 0; i < size; i++) {
			r = (Request)aList.elementAt(i);
			id = r.getInstantiationID();
			// The Hashtable works as a set, with the ID as both key and value, so an ID named by
			// several requests is stored once.
			aTable.put(id, id);
		}
	}

	/**
	 * Collects the instantiation ID's into the hashtable from all the
	 * Request's in the given array.
	 */
	private void collectIDsFromArray(Hashtable aTable, NdArray aList) {

		int size = aList.count();
		String id;
		Request r;
		for (int i = 0; i < size; i++) {
			r = (Request)aList.get(i);
			id = r.getInstantiationID();
			aTable.put(id, id);
		}
	}

	/**
	 * Gets an array of the instantiation ID's listed in the 
	 * Request's parsed from the web form post.
	 * These specify which fragment instantiations need to be restored for the
	 * Request's to work on.
	 * Should only be called after a parseParameters call.
	 */
	public String[] getInstantiationIDs() {

		// IDs from both collections are merged without duplicates. The result order follows
		// Hashtable enumeration and is not stable. Before parsing the result is empty.
		Hashtable ids = new Hashtable();
		collectIDsFromList(ids, m_setDisplayValueRequests);
		collectIDsFromArray(ids, m_requests);
		int size = ids.size();
		Enumeration idEnum = ids.keys();
		String[] result = new String[size];
		int i = 0;
		while (idEnum.hasMoreElements()) {
			result[i] = (String)idEnum.nextElement();
			i++;
		}
		return result;
	}
	
	/**
	 * A request packaged to operate on an NdInstanceNode.
	 */
	public static abstract class Request implements NdComparable {
		
		/**
		 * @param aNodeName name of the target node
		 */
		public Request(String aNodeName) {

			// The name must begin with "blaze_node_", or BlazeNodeName throws
			// IllegalArgumentException.
			m_node = new BlazeNodeName(aNodeName);
		}
		
		/**
		 * Gets the path of the target node relative to its fragment instance.
		 */
		public String getPath() {
			return m_node.getPath();
		}
		
		/**
		 * Gets the encoded node name.
		 */
		public String getNodeName() {
			return m_node.toString();
		}
		
		/**
		 * Gets the ID of the target node's fragment instance.
		 */
		public String getInstantiationID() {
			return m_node.getInstantiationID();
		}
		
		/**
		 * Compares the InstantiationID of this request to another in reverse order:
		 * if the other is larger, the result is positive.
		 * Requests with equal IDs are ordered by node depth relative to
		 * the Instantiation, then by request type.
		 */
		public int compareTo(NdComparable aComparable) {
			
			if (aComparable instanceof Request) {
				Request otherRequest = (Request)aComparable;
				// The arguments are reversed, so a request with a larger instantiation ID compares
				// as smaller. In an ascending sort, ID "b" comes before ID "a".
				int compareResult = otherRequest.getInstantiationID().compareTo(this.getInstantiationID());
				if (compareResult == 0) {
					// For equal IDs the deeper path compares as smaller, so "x.y.z" (depth 3)
					// comes before "x" (depth 1) in ascending order.
					int otherDepth = otherRequest.getPathDepth();
					int thisDepth = getPathDepth();
					if (otherDepth > thisDepth) {
						compareResult = 1;
					}
					else if (otherDepth < thisDepth) {
						compareResult = -1;
					}
					else { // same depth, order by request type
						// Rank at equal depth: RemoveAtRequest is smallest, RemoveAllRequest is
						// next, and every other request is largest. Requests of the same rank
						// compare equal.
						if (otherRequest instanceof RemoveAtRequest) {
							if (this instanceof RemoveAtRequest) {
								compareResult = 0;
							}
							else {
								compareResult = 1;
							}
						}
						else { // otherRequest is not a RemoveAtRequest
							if (otherRequest instanceof RemoveAllRequest) {
								if (this instanceof RemoveAtRequest) {
									compareResult = -1;
								}									
								else if (this instanceof RemoveAllRequest) {
									compareResult = 0;
								}
								else {
									compareResult = 1;
								}
							}
							else { // otherRequest is not a RemoveAllRequest
								if (this instanceof RemoveAtRequest) {
									compareResult = -1;
								}
								else if (this instanceof RemoveAllRequest) {
									compareResult = -1;
								}
								else {
									compareResult = 0;
								}
							}
						}
					}
				}
				return compareResult;
			}
			else {
				// Anything that is not a Request, including null, is rejected. For null the
				// message names no class.
				String comparableClassName = null;
				if (aComparable != null) {
					comparableClassName = aComparable.getClass().getName();
				}
				throw new IllegalArgumentException(
					NdStrings.formatWithOne("CannotCompareRequestTo", comparableClassName));
			}
		}

		/**
		 * Gets the number of path elements in this request's node's path name.
		 */
		public int getPathDepth() {
			// Zero means not yet computed. A computed depth is always at least 1, so the value is
			// cached after the first call.
			if (m_pathDepth == 0) {
				m_pathDepth = 1;
				String path = getPath();
				int dotCount;
				int startAt = 0;
				int len = path.length();
				// Depth is the dot count plus one. "a.b.c" gives 3 and "a" gives 1. "a.b." also
				// gives 3, because the trailing dot still counts.
				while ((dotCount = path.indexOf(".", startAt)) >= 0) {
					m_pathDepth++;
					startAt = dotCount + 1;
					if (startAt >= len) {
						break;
					}
				}
			}
			return m_pathDepth;
		}
		
		/**
		 * Name of node targeted by request.
		 */
		private BlazeNodeName m_node;
		
		/**
		 * Number of path elements on the node path for this node, computed once.
		 */
		private int m_pathDepth;
	}
	
	/**
	 * Request to reset the value of an NdInstanceNode.
	 */
	public static class ValueRequest extends Request {
		
		/**
		 * @param aNodeName name of the target node
		 * @param aValue the new value of the node
		 */
		public ValueRequest(String aNodeName, String aValue) {
			super(aNodeName);
			m_value = aValue;
		}
		
		/**
		 * Gets the new value of the node.
		 */
		public String getValue() {
			return m_value;
		}
		
		/**
		 * String representation of the new value of this target node.
		 */
		private String m_value;
	}
	
	
	/**
	 * Request to set the display value of a node.
	 */
	public static class DisplayValueRequest extends ValueRequest {

		/**
		 * @param aNodeName name of the target node
		 * @param aDisplayValue the new displayValue of the node
		 */
		public DisplayValueRequest(String aNodeName, String aDisplayValue) {
			super(aNodeName, aDisplayValue);
		}

	}

	/**
	 * Request to set the display value of a node whose display value is not a String.
	 */
	public static class ObjectDisplayValueRequest extends DisplayValueRequest {

		/**
		 * @param aNodeName name of the target node
		 * @param aDisplayValue the new displayValue of the node
		 */
		public ObjectDisplayValueRequest(String aNodeName, String aDisplayValue) {
			super(aNodeName, aDisplayValue);
		}

	}

	/**
	 * Request to set the bean class value of a node.
	 */
	public static class BeanClassValueRequest extends ValueRequest {

		/**
		 * @param aNodeName name of the target node
		 * @param aNewValue the new bean class value of the node
		 */
		public BeanClassValueRequest(String aNodeName, String aNewValue) {
			super(aNodeName, aNewValue);
		}

	}

	/**
	 * Request to add a new instance to a list node.
	 */
	public static class AddRequest extends Request {
		
		/**
		 * @param aNodeName name of an NdInstanceNode that represents a list node
		 */
		public AddRequest(String aNodeName) {
			this(aNodeName, null);
		}	
		
		/**
		 * @param aNodeName name of the target NdInstanceNode
		 * @param aValue value request that goes with the add, or null
		 */
		public AddRequest(String aNodeName, ValueRequest aValue) {
			super(aNodeName);
			// Holds the value request of a value-based add. It is null for a plain add by node
			// name.
			m_itemToInsertAfter = aValue;
		}
		
		/**
		 * @return the value request, or null if no value.
		 */
		public ValueRequest getValueRequest() {
			return m_itemToInsertAfter;
		}
		
		/**
		 * Value request that goes with the add; null if none.
		 */
		private ValueRequest m_itemToInsertAfter;
	}	
	
	/**
	 * Request to add a new instance to a list node at a given position.
	 */
	public static class AddAtRequest extends AddRequest {
		
		/**
		 * @param aNodeName name of an NdInstanceNode that represents a list node
		 */
		public AddAtRequest(String aNodeName) {
			super(aNodeName);
		}
		
		/**
		 * @param aNodeName name of the target NdInstanceNode
		 * @param aValue value request that goes with the add, or null
		 */
		public AddAtRequest(String aNodeName, ValueRequest aValue) {
			super(aNodeName, aValue);
		}
	}
	
	/**
	 * Request to remove an instance from a list node.
	 */
	public static class RemoveRequest extends Request {
		
		/**
		 * @param aNodeName name of an NdInstanceNode that represents a list item node
		 */
		public RemoveRequest(String aNodeName) {
			this(aNodeName, null);
		}
		
		/**
		 * @param aNodeName name of the target NdInstanceNode
		 * @param aValue value request that goes with the remove, or null
		 */
		public RemoveRequest(String aNodeName, ValueRequest aValue) {
			super(aNodeName);
			// Non-null only for a remove by value, which parseRemoveValue builds through
			// addRequest.
			m_itemToRemove = aValue;
		}
		
		/**
		 * This is what specifies that the remove should be performed by value.
		 */
		private ValueRequest m_itemToRemove;
		/**
		 * @return the value request, or null if no value.
		 */
		public ValueRequest getValueRequest() {
			return m_itemToRemove;
		}
	}
	
	/**
	 * Request to remove an instance at an index of a list node.
	 */
	public static class RemoveAtRequest extends Request {
		
		/**
		 * @param aNodeName name of an NdInstanceNode that represents a node at
		 *					which to remove
		 */
		public RemoveAtRequest(String aNodeName) {
			super(aNodeName);
		}
	}
	
	/**
	 * Request to remove all the instances from a list node.
	 */
	public static class RemoveAllRequest extends Request {
		
		/**
		 * @param aNodeName name of an NdInstanceNode that represents a node at
		 *					which to remove
		 */
		public RemoveAllRequest(String aNodeName) {
			super(aNodeName);
		}		
	}
	
	/**
	 * Adds the request to the appropriate collection.
	 */
	private void addRequest(String aRequestName, String aValueOp, String anOp, String aNodeName, ValueRequest aRequest)
			throws NdInnovatorRequestException {

		// Only "set" values go to the value list. "add", "addAt" and "remove" wrap the value
		// request in a list operation. "removeAt" and "removeAll" never reach here, because they
		// carry node names rather than values.
		if ("set".equals(anOp)) {
			m_setDisplayValueRequests.addElement(aRequest);
		}
		else if ("add".equals(anOp)) {
			m_requests.add(new AddRequest(aNodeName, aRequest));
		}			
		else if ("addAt".equals(anOp)) {
			m_requests.add(new AddAtRequest(aNodeName, aRequest));
		}			
		else if ("remove".equals(anOp)) {
			m_requests.add(new RemoveRequest(aNodeName, aRequest));
		}			
		else {
			throw new NdInnovatorRequestException(
				NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamBefore", anOp, aRequestName, aValueOp));
		}
	}

	private void parseNodeValues(String aRequestName, String[] anArr, StringTokenizer tok,
				String aValueOperation, String anOp) throws NdInnovatorRequestException {
		if (tok.hasMoreTokens()) {
			// Switching the delimiters to tab and space makes the rest of the name one token,
			// including any '_' inside the node name. For "blaze_op_set_value$blaze_node_12_a.b"
			// the token is "$blaze_node_12_a.b".
			String nodeName = tok.nextToken("\t ");
			// Remove the leading '$' if it is there.
			if (nodeName.substring(0,1).equals("$")) {
				nodeName = nodeName.substring(1);
			}
			// Whatever follows the value type must be a full node name, or the parameter is
			// rejected.
			if (nodeName.startsWith("blaze_node_")) {

				int length = anArr.length;

				// Normal set operation can only be to one value.
				if ("set".equals(anOp) && length != 1) {
					if ("displayValue".equals(aValueOperation) || "objectDisplayValue".equals(aValueOperation)) {
						throw new NdInnovatorRequestException(
							NdStrings.formatWithTwo("RequestAttemptsToSetDisplayValueNTimes", 
							new BlazeNodeName(nodeName).getPath(),
							Integer.toString(length)));
					}
					else { // we're setting the value
						throw new NdInnovatorRequestException(
							NdStrings.formatWithTwo("RequestAttemptsToSetValueNTimes", 
							new BlazeNodeName(nodeName).getPath(),
							Integer.toString(length)));
					}
				}

				// Now we know that if the op is "set" the array size is 1,
				// else the array could be any size from (0 to n).

				if ("displayValue".equals(aValueOperation) || "objectDisplayValue".equals(aValueOperation)) {
					DisplayValueRequest r = null;
					// Each form value becomes its own request, all for the same node and
					// operation.
					for (int i = 0; i < length; i++) {
						if ("displayValue".equals(aValueOperation)) {
							r = new DisplayValueRequest(nodeName, anArr[i]);
						}
						else {
							r = new ObjectDisplayValueRequest(nodeName, anArr[i]);
						}
						addRequest(aRequestName, aValueOperation, anOp, nodeName, r);
					}
				}
				else if ("value".equals(aValueOperation)) {
					ValueRequest r = null;
					for (int i = 0; i < length; i++) {
						r = new ValueRequest(nodeName, anArr[i]);
						addRequest(aRequestName, aValueOperation, anOp, nodeName, r);
					}
				}
				else if ("beanClassValue".equals(aValueOperation)) {
					BeanClassValueRequest r = null;
					for (int i = 0; i < length; i++) {
						r = new BeanClassValueRequest(nodeName, anArr[i]);
						addRequest(aRequestName, aValueOperation, anOp, nodeName, r);
					}
				}
				else {
					throw new NdInnovatorRequestException(
						NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamAfter", aValueOperation, aRequestName, anOp));
				}
				return;
			}
			throw new NdInnovatorRequestException(
				NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamAfter", nodeName, aRequestName, aValueOperation));
		}
		else {
			throw new NdInnovatorRequestException(NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
		}
	}

	private void parseValueType(String aRequestName, String[] anArr, StringTokenizer tok, String anOp) throws NdInnovatorRequestException {

		if (tok.hasMoreTokens()) {
			// Only "value", "displayValue", "objectDisplayValue" and "beanClassValue" are accepted
			// as the value type here.
			String valueOp = tok.nextToken();
			if (valueOp.equals("value")) {
				parseNodeValues(aRequestName, anArr, tok, valueOp, anOp);
			}
			else if (valueOp.equals("displayValue") || valueOp.equals("objectDisplayValue")) {
				parseNodeValues(aRequestName, anArr, tok, valueOp, anOp);
			}
			else if (valueOp.equals("beanClassValue")) {
				parseNodeValues(aRequestName, anArr, tok, valueOp, anOp);
			}
			else {
				throw new NdInnovatorRequestException(
					NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamAfter", valueOp, aRequestName, anOp));
			}
		}
		else {
			throw new NdInnovatorRequestException(NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
		}
	}

	private void parseAddOperation(String aRequestName, String[] anArr, StringTokenizer tok, String anOp) throws NdInnovatorRequestException {

		if (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			// In the "add_set" form, "blaze_op_add_set_value$N" adds to list N with each form
			// value wrapped in a ValueRequest. anOp stays "add" or "addAt" so addRequest builds
			// the matching list request.
			if (token.equals("set")) {
				parseValueType(aRequestName, anArr, tok, anOp);
			}
			else {
				throw new NdInnovatorRequestException(
					NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamAfter", token, aRequestName, anOp));
			}
		}
		else {
			// Get the array of node names from the array of values.
			String[] arr = anArr;
			int length = arr.length;
			String[] result = new String[length];
			// Every value must be a node name. All values are checked before any request is added,
			// so one bad value rejects the whole parameter and nothing is partly added.
			for (int i = 0; i < length; i++) {
				if (arr[i].startsWith("blaze_node_")) {
					result[i] = arr[i];
				}
				else {
					throw 
						new NdInnovatorRequestException(
							NdStrings.formatWithTwo("IllegalPathTokenInInnovatorRequestParamValue", arr[i], aRequestName));
					
				}
			}
			String node = null;
			for (int i = 0; i < result.length; i++) {
				node = result[i];
				if ("add".equals(anOp)) {
					m_requests.add(new AddRequest(node));
				}
				else if ("addAt".equals(anOp)) {
					m_requests.add(new AddAtRequest(node));
				}
				else {
					throw new NdInnovatorRequestException(
						NdStrings.formatWithTwo("IllegalTokenInInnovatorRequestParam", anOp, aRequestName));
				}
			}
		}
	}

	private void parseRemoveOperation(String aRequestName, String[] anArr, StringTokenizer tok, String anOp) throws NdInnovatorRequestException {

		String token = null;
		// "removeAt" and "removeAll" take nothing after the operation; their node names come only
		// from the values.
		if (tok.hasMoreTokens()) {
			token = tok.nextToken();
			throw new NdInnovatorRequestException(
				NdStrings.formatWithThree("IllegalTokenInInnovatorRequestParamAfter", token, aRequestName, anOp));
		}
		else {
			// If we made it this far, then anArr holds the paths of nodes to
			// remove.
			boolean removeAt = false;
			// The operation is checked before the values, so an unknown operation is reported even
			// when the values are also bad.
			if ("removeAt".equals(anOp)) {
				removeAt = true;
			}
			else if ("removeAll".equals(anOp)) {
				// handled by else of the loop below
			}
			else {
				throw new NdInnovatorRequestException(
					NdStrings.formatWithTwo("IllegalTokenInInnovatorRequestParam", anOp, aRequestName));
			}
			// Get the array of node names from the array of values.
			String[] arr = anArr;
			int length = arr.length;
			String[] result = new String[length];
			// Same all-or-nothing check as for adds: no request is added unless every value is a
			// node name.
			for (int j=0; j<length; j++) {
				if (arr[j].startsWith("blaze_node_")) {
					result[j] = arr[j];
				}
				else {
					throw new NdInnovatorRequestException(
						NdStrings.formatWithTwo("IllegalPathTokenInInnovatorRequestParamValue", arr[j], aRequestName));
				}
			}
			length = result.length;
			for (int j=0; j<length; j++) {
				if (removeAt) {
					m_requests.add(new RemoveAtRequest(result[j]));
				}
				else {
					m_requests.add(new RemoveAllRequest(result[j]));
				}
			}
		}
	}

	/**
	 * Parses a remove by value: the value type and node name follow the operation.
	 */	
	private void parseRemoveValue(String aRequestName, String[] anArr, StringTokenizer tok, String anOp) throws NdInnovatorRequestException {

		// A remove by value names its type and node after the operation, as in
		// "blaze_op_remove_value$N". Each form value then becomes a RemoveRequest carrying a
		// ValueRequest.
		if (tok.hasMoreTokens()) {
			parseValueType(aRequestName, anArr, tok, anOp);
		}
		else {
			throw new NdInnovatorRequestException(NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
		}
	}

	private void parseOperation(String aRequestName, String[] anArr, StringTokenizer tok) throws NdInnovatorRequestException {

		if (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			// "noaction" ignores any tokens and values that follow it and adds no request.
			if (token.equals("noaction")) {
				// nothing to do
			}
			else if (token.equals("set")) {
				parseValueType(aRequestName, anArr, tok, token);
			}
			else if (token.equals("add")) {
				parseAddOperation(aRequestName, anArr, tok, token);
			}
			else if (token.equals("addAt")) {
				parseAddOperation(aRequestName, anArr, tok, token);
			}
			else if (token.equals("removeAll")) {
				parseRemoveOperation(aRequestName, anArr, tok, token);
			}
			else if (token.equals("removeAt")) {
				parseRemoveOperation(aRequestName, anArr, tok, token);
			}
			else if (token.equals("remove")) {
				parseRemoveValue(aRequestName, anArr, tok, token);
			}
			else {
				throw new NdInnovatorRequestException(NdStrings.formatWithTwo("IllegalTokenInInnovatorRequestParam", token, aRequestName));
			}
		}
		else {
			throw new NdInnovatorRequestException(NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
		}
	}

	private void parseBlazeParam(String aRequestName, String[] anArr) throws NdInnovatorRequestException {

		// Splitting on '_' and '$' yields "blaze", "op", the operation and its qualifiers.
		// Consecutive delimiters give no empty tokens, so "blaze__op" parses like "blaze_op".
		StringTokenizer tok = new StringTokenizer(aRequestName, "_$");
		if (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			if (token.equals("blaze")) {
				if (tok.hasMoreTokens()) {
					String token0 = tok.nextToken();
					if (token0.equals("op")) {
						parseOperation(aRequestName, anArr, tok);
					}
					else {  // error case
						throw new NdInnovatorRequestException(
							NdStrings.formatWithTwo("IllegalTokenInInnovatorRequestParam", token0, aRequestName));
					}
				}
				else {  // error case
					throw new NdInnovatorRequestException(
						NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
				}
			}
			else {  // error case
				throw new NdInnovatorRequestException(
					NdStrings.formatWithTwo("IllegalTokenInInnovatorRequestParam", token, aRequestName));
			}
		}
		else {  // error case
			throw new NdInnovatorRequestException(
				NdStrings.formatWithOne("BadInnovatorRequestParam", aRequestName));
		}
	}	
	
	/**
	 * Array of names of params set in the Web form.
	 */
	private String[] m_paramNames;
	
	/**
	 * Array of values for corresponding parameter names.
	 */ 
	private String[][] m_paramValues;

	/**
	 * Collection of all actions to be performed modifying the values
	 * of value instance nodes in the DeploymentTree.
	 */
	private Vector m_setDisplayValueRequests;

	/**
	 * Collection of all operations which add to or remove from instance list.
	 */
	private NdArray m_requests;
}
