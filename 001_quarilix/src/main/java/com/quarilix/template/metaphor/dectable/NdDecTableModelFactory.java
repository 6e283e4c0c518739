package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

/**
 * The NdDecTableModelFactory is a utility class for creating DecTableModel
 * objects.
 */
public class NdDecTableModelFactory
{

	/**
	 * The createDecTableModel method constructs a new DecTableModel, local to the
	 * client. It should be initialized to a specific instance by calling
	 * setDecTableInstance.
	 * @return DecTableModel -- a new decision table model.
	 */
	public static NdDecTableModel createDecTableModel()
	{
		// The returned model is not yet bound to an instance. Pass it to setDecTableInstance
		// before use.
		return new NdDecTableInstanceModel();
	}

	/**
	 * The setDecTableInstance method initializes the decTableModel to a particular
	 * instance.
	 * @param dtModel NdDecTableModel -- On which to operate
	 * @param ie NdInstantiationElement -- Instance to initialize
	 */
	public static void setDecTableInstance(
		NdDecTableModel dtModel, NdInstantiationElement ie)
		 throws NdMetaphorModelException, NdMetaphorWarningException
	{
		// The cast throws ClassCastException for any model that is not an NdDecTableInstanceModel,
		// such as one made by createDecTableRmaServerModel.
		NdDecTableInstanceModel dtInstanceModel = (NdDecTableInstanceModel) dtModel;
		dtInstanceModel.setMetaphorInstance(ie);
	}

	/**
	 * The createDecTableRmaServerModel method constructs a new
	 * NdDecTableRmaServerModel, local to the RMA server
	 * @return DecTableModel -- a new decision table model.
	 */
	public static NdDecTableRmaServerModel createDecTableRmaServerModel(
		NdRmaSession rmaSession)
	{
		// The server-side model is bound to the given RMA session for its whole life.
		return new NdDecTableRmaServerModelImpl(rmaSession);
	}

}
