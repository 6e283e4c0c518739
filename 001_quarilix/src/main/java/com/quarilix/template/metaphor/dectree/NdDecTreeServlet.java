/*
 * Serves the decision tree HMI model: the server model is always a new NdDecTreeHmiServerModel
 * whatever implClass is passed, and the remote interface name comes from NdDecTreeModel.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

public class NdDecTreeServlet extends NdMetaphorHmiServer implements Serializable {
  protected Object createHmiServerModel(String implClass) {
    return new NdDecTreeHmiServerModel();
  }

  protected String getHmiServerModelClassName() {
    return NdDecTreeHmiServerModel.class.getName();
  }

  protected String getHmiServerModelRemoteInterfaceName() {
    return getModelClass().getName();
  }

  protected Class getModelClass() {
    return NdDecTreeModel.class;
  }
}
