/*
 * Serves one score-model editing session by adding start, stop and save entry points to the
 * instance model, each of which delegates to a DecisionTableHmi helper created in the constructor.
 * The start methods load an instantiation element and install it with setMetaphorInstance. They
 * report "__HMI_S" on success and "__HMI_F" when no element was found.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

public class NdScoreModelHmiServerModel extends NdScoreModelInstanceModel
    implements NdMetaphorHmiServerModel, NdHmiConstants, NdRMAMetaphorConstants
{

    public NdScoreModelHmiServerModel()
    {
        helper = new DecisionTableHmi();
    }

    /**
     * Locates the instance from the helper's instance path and a key prefix. The diff target and
     * read-only state are applied before the instance is installed. A warning from
     * setMetaphorInstance is ignored, so the start still reports success.
     */
    public String clientStarted(NdHttpSession ndhttpsession, String s)
    {
        String s1 = helper.getInstancePath();
        NdInstantiationElement ndinstantiationelement = helper.resolveInstanceElement(ndhttpsession, s1, "com.quarilix.application.ScoreModelInstance:");
        if(ndinstantiationelement != null)
        {
            helper.applyDiffQueryTargetInfo(this, ndhttpsession, s);
            helper.applyReadOnlyState(this, ndhttpsession, "com.quarilix.application.ScoreModelInstance.readOnly:");
            try
            {
                setMetaphorInstance(ndinstantiationelement);
            }
            catch(NdMetaphorWarningException e) { }
            return "__HMI_S";
        } else
        {
            return "__HMI_F";
        }
    }

    public String clientStopped(NdHttpSession ndhttpsession, String s)
    {
        return helper.getSubmitState(ndhttpsession, s);
    }

    /**
     * Passes the applet id to the helper as its instance path.
     */
    public void setAppletId(String s)
    {
        helper.setInstancePath(s);
    }

    /**
     * Loads the model from the four given strings. A warning raised while installing it is printed
     * to standard output, and the call still returns success.
     */
    public String applicationClientStarted(String s, String s1, String s2, String s3)
    {
        NdInstantiationElement ndinstantiationelement = helper.loadModel(s, s1, s2, s3);
        if(ndinstantiationelement != null)
        {
            try
            {
                setMetaphorInstance(ndinstantiationelement);
            }
            catch(NdMetaphorWarningException ndmetaphorwarningexception)
            {
                System.out.println(ndmetaphorwarningexception.getMessage());
            }
            return "__HMI_S";
        } else
        {
            return "__HMI_F";
        }
    }

    public String applicationSave()
    {
        return helper.saveInstance();
    }

    private DecisionTableHmi helper;
}
