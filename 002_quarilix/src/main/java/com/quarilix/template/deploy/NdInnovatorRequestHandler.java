/*
 * Binds one incoming request, read through the abstract accessors a subclass implements, to an
 * NdInnovatorRequestContext. Once both the request and the context are present, tryProcessRequest
 * parses the parameters with InnovatorRequestParser and applies them through a RequestApplier,
 * once per handler unless a subclass resets the processed flag. Node lookups read a request
 * parameter whose value is a node name and resolve it through the context. The connect methods
 * make a target node delegate to the node found, and views of list items added by the request come
 * from the stored RequestApplier, so they need processing to have run.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

public abstract class NdInnovatorRequestHandler {

  /**
   * getNode treats a null result as no node requested and returns null.
   */
  protected abstract String getRequestParameter(String name);

  /**
   * Names and values are fetched together in processRequest and handed to InnovatorRequestParser.
   */
  protected abstract String[] getRequestParameterNames();

  protected abstract String[][] getRequestParameterValues();

  protected abstract String getRequestString();

  /**
   * While this returns true, isReadyToProcessRequest reports false, so no processing takes place.
   */
  protected abstract boolean isRequestNull();

  /**
   * Setting false lets a later tryProcessRequest run processing again when the handler is ready.
   */
  protected void setRequestProcessed(boolean val) {
    requestProcessed = val;
  }

  protected boolean isRequestProcessed() {
    return requestProcessed;
  }

  /**
   * Rejects null, stores the context, then tries processing straight away, so a request already
   * present is parsed and applied here; if processing fails, the context stays set and the wrapped
   * runtime exception propagates to the caller.
   */
  public void setRequestContext(NdInnovatorRequestContext ctx) {
    if (ctx == null)
      throw new IllegalArgumentException(NdStrings.getString("RequestContextIsNull"));

    requestContext = ctx;

    tryProcessRequest();

  }

  public NdInnovatorRequestContext getRequestContext() {
    return requestContext;
  }

  /**
   * A context is needed even when the parameter is absent. The parameter value is a node name
   * whose instantiation ID part must be registered in the context, or the context throws
   * NdUnknownNodeRuntimeException.
   */
  public NdInstanceNode getNode(String requestName) {
    if (requestContext == null)
      throw new IllegalStateException(NdStrings.getString("NoRequestContext"));

    NdInstanceNode node = null;

    String nodeID = getRequestParameter(requestName);

    if (nodeID != null)
      node = requestContext.getNode(nodeID);

    return node;
  }

  /**
   * Returns false and leaves target untouched when the request names no node.
   */
  public boolean tryConnectNode(NdInstanceNode target, String requestName) {
    boolean connected = false;

    NdInstanceNode source = getNode(requestName);

    if (source != null) {
      target.setBLAZE_DelegateNode(source);

      connected = true;
    }

    return connected;
  }

  /**
   * For a non-empty list node the request must already be processed, because
   * getItemsAddedToListNode is consulted and refuses earlier calls.
   */
  public NdInstanceNode getListEditNode(String requestName) {
    NdInstanceNode listEditNode = null;

    NdInstanceNode node = getNode(requestName);
    if (node != null) {
      NdInstantiationElement element = NdInnovatorModelUtil.getInstantiationElement(node);
      // if the node is itself a list, the edit node is the last item added (if any),
      // otherwise the first item of the list
      if (element.isList()) {
        NdObjectListNode listNode = new NdObjectListNode(node);
        // An empty list yields null.
        if (listNode.getCount() > 0) {
          NdObjectListNode addedNodes = getItemsAddedToListNode(listNode);
          int iAdded = addedNodes.getCount();
          // Example: if this request added two items, the item at index 1 of the added view is
          // returned; if it added none, the list's first item is used.
          if (iAdded > 0)
            listEditNode = addedNodes.getItem(iAdded - 1);
          else
            listEditNode = listNode.getItem(0);
        }
      }
      // if the node is a list element the node is the edit node
      //
      else {
        // A node that is neither a list nor directly inside a list, including a root instantiation
        // with no parent, is rejected with the node path and the parameter name.
        NdInstantiationElement parent = element.getParent();
        if (parent == null)
          throw new IllegalArgumentException(
                                                    NdStrings.formatWithTwo(
                                                          "NodeIsNotListOrListElement",
                                                          element.getPath(),
                                                          requestName));
        if (parent.isList())
          listEditNode = node;
        else
          throw new IllegalArgumentException(
                                                    NdStrings.formatWithTwo(
                                                          "NodeIsNotListOrListElement",
                                                          element.getPath(),
                                                          requestName));
      }
    }
    return listEditNode;
  }

  /**
   * Uses getListEditNode instead of getNode, so the list and list-element checks apply before the
   * target is connected.
   */
  public boolean tryConnectListEditNode(NdInstanceNode target, String requestName) {
    boolean connected = false;

    NdInstanceNode source = getListEditNode(requestName);

    if (source != null) {
      target.setBLAZE_DelegateNode(source);

      connected = true;
    }

    return connected;
  }

  /**
   * Refused until processing has run, because the RequestApplier that builds the view is created
   * during processing; its failures become a runtime exception tied to the list's element.
   */
  public NdObjectListNode getItemsAddedToListNode(NdListNode targetNode) {
    if (!requestProcessed)
      throw new IllegalStateException(NdStrings.getString("RequestNotProcessedYet"));

    try {
      return requestDispatcher.buildListView(targetNode);
    }
    catch (NdInnovatorRequestException ex) {
      throw new NdInstantiationRuntimeException(
                                                       ex, NdInnovatorModelUtil.getInstantiationElement(targetNode));
    }
  }

  /**
   * Returns the list of new instances that have been added to the list that contains this instance.
   *
   * @param instanceNode The (child) instance for which to return the new instances added to the list
   * of this instance, this instance must be within a list.
   * @throws IllegalArgumentException if this instance is not within a list.
   */
  public NdObjectListNode getItemsAddedToParentListNode(NdInstanceNode instanceNode) {
    NdInstantiationElement instanceElement = NdInnovatorModelUtil.getInstantiationElement(instanceNode);
    NdInstantiationElement parentElement = instanceElement.getParent();
    if (parentElement == null)
      throw new IllegalArgumentException(
                                                NdStrings.formatWithOne(
                                                      "InstanceIsNotListElement", instanceElement.getPath()));
    if (!parentElement.isList())
      throw new IllegalArgumentException(
                                                NdStrings.formatWithOne(
                                                      "InstanceIsNotListElement", instanceElement.getPath()));

    // Wraps the parent list element, so the added items are those of the list the instance belongs
    // to.
    NdObjectListNode targetNode = new NdObjectListNode((NdInstantiationList) parentElement, true);
    return this.getItemsAddedToListNode(targetNode);
  }

  public NdObjectListNode getItemsAddedToList(String listID) {
    NdInstanceNode targetNode = getNode(listID);

    NdObjectListNode objectList = null;
    // An absent parameter yields an empty list backed by EmptyListView instead of null.
    if (targetNode != null) {
      objectList = new NdObjectListNode(targetNode);
      objectList = getItemsAddedToListNode(objectList);
    } else {
      objectList = new NdObjectListNode();
      objectList.setView(new EmptyListView());
    }

    return objectList;
  }

  /**
   * The three action getters only return text from RequestApplier's static helpers and do not
   * depend on processing state.
   */
  public String getACTION_SubmitAndReloadThis() {
    return RequestApplier.thisFormSubmitReturnScript();
  }

  public String getACTION_SubmitAndReload(String targetURL) {
    return RequestApplier.namedFormSubmitReturnScript(targetURL);
  }

  public String getACTION_SubmitToURL(String targetURL) {
    return RequestApplier.namedFormLinkScript(targetURL);
  }

  /**
   * The finally block marks the request processed even when processRequest throws, so a failed
   * request is not run again by later tryProcessRequest calls.
   */
  private void runProcessRequest() throws NdInnovatorRequestException {
    try {
      this.processRequest();
    }
    finally {
      requestProcessed = true;
    }
  }

  protected void tryProcessRequest() {
    // Returns at once when already processed or when the request or context is missing, which
    // makes repeated calls harmless.
    if (requestProcessed || !isReadyToProcessRequest())
      return;
    else {
      try {
        try {
          runProcessRequest();
        }
        catch (NdInnovatorRequestException ex) {
          // Failures are rethrown unchecked with the request string in the message; String.valueOf
          // turns a null request string into the text null.
          NdWrappedRuntimeException wrapped = new NdInnovatorRequestRuntimeException(
                                                                                           NdStrings.formatWithOne(
                                                                                                 "FailedToProcessRequest",
                                                                                                 String.valueOf(getRequestString())),
                                                                                           ex);
          // print the stack trace only in debug mode
          if (NdSystemProperties.isDebugModeEnabled()) {
                 wrapped.printStackTrace();
           }

          throw wrapped;
        }
      }
      catch (RuntimeException ex) {
        // Runtime failures during processing are wrapped the same way.
        NdWrappedRuntimeException wrapped = new NdInnovatorRequestRuntimeException(
                                                                                         NdStrings.formatWithOne(
                                                                                               "FailedToProcessRequest",
                                                                                               String.valueOf(getRequestString())),
                                                                                         ex);
        // print the stack trace only in debug mode
       if (NdSystemProperties.isDebugModeEnabled()) {
               wrapped.printStackTrace();
         }

        throw wrapped;
      }
    }
  }
  /**
    * Tell whether this dispatcher is ready to process its request yet.
    *
    * @return <CODE>true</CODE> if there is both a request and a request context available, or
    * <CODE>false</CODE> if there is either no request or no request context available
    */
  protected boolean isReadyToProcessRequest() {
    boolean ready = false;

    if (!isRequestNull() && requestContext != null)
        ready = true;

    return ready;
  }

  /**
   * Parsing must run before the RequestApplier is built, since the applier receives the parsed
   * parser; the applier is kept in requestDispatcher for the later list views, then applyRequests
   * applies the parsed requests against the context.
   */
  protected void processRequest() throws NdInnovatorRequestException {
    String[] parameterNames = getRequestParameterNames();
    String[][] parameterValues = getRequestParameterValues();

    InnovatorRequestParser parser = new InnovatorRequestParser(parameterNames, parameterValues);
    parser.parseParameters();

    requestDispatcher = new RequestApplier(parser, requestContext);

    requestDispatcher.applyRequests();
  }

  // applies the parsed request to the request context
  private RequestApplier requestDispatcher;

  // state
  //
  private NdInnovatorRequestContext requestContext;
  /**
   * False until the first processing attempt ends, whether it succeeded or not.
   */
  private boolean requestProcessed;
}
