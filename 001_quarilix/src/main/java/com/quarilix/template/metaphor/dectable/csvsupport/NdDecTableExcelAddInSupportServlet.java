/*
 * HTTP component that lets a spreadsheet add-in export a decision table as JSON or import JSON
 * back into it. A POST is resolved against the caller's repository session into a decision table
 * model. The model is wrapped in a JSON target that shares one StringWriter with the request, then
 * exported, imported, or both, depending on which parameter names are present. In a
 * version-controlled repository without explicit versioning commands, an import is wrapped in an
 * implicit check-out, save and check-in. Each failure inside processRequest becomes an offline
 * exception, answered with a JSON body whose ResultFlag is false and whose StatusHandler carries
 * the message.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.RmaInstanceImpl;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NdDecTableExcelAddInSupportServlet extends NdDefaultHttpServerComponent{

    /**
     * The values of this parameter are also entered in the parameter map as names, so "op=export"
     * acts like a bare "export" parameter.
     */
    public static final String PARAM_NAME_OP		       = "op" ;	//$NON-NLS-1$

	public static final String ARG_DEC_TABLE_LOCATION      = "decisionTableLocation"; //$NON-NLS-1$
       
	public static final String ARG_EXPORT                  = "export" ; //$NON-NLS-1$
	
	public static final String ARG_IMPORT                  = "import" ; //$NON-NLS-1$
	
	public static final String ARG_DATA                    = "data" ; //$NON-NLS-1$
	
	public static final String ARG_APPEND                  = "append" ; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.quarilix.web.NdDefaultHttpServerComponent#processHttpGet(com.quarilix.web.NdHttpRequest, com.quarilix.web.NdHttpResponse, com.quarilix.web.NdHttpSession)
	 */
	public void processHttpGet(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {

	}

	/* (non-Javadoc)
	 * @see com.quarilix.web.NdDefaultHttpServerComponent#processHttpPost(com.quarilix.web.NdHttpRequest, com.quarilix.web.NdHttpResponse, com.quarilix.web.NdHttpSession)
	 */
	public void processHttpPost(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
            // POST is the only method that does any work; GET returns without writing anything.
            processRequest(request, response, session);
	}

    /**
     * @param request
     * @param response
     * @param session
     * @throws IOException
     */
    private void processRequest(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws IOException {
        // The writer is fetched before the try block so the error branch at the end can still
        // answer with JSON.
        NdHttpResponseWriter writer      = response.getWriter();
        
        //STATUS - Status handler to pass to the client outside.
        NdDecTableExImAddInStatusHandler handler = new NdDecTableExImAddInStatusHandler() ;
        
		try {
			Map params = buildParameterMap(request);
        	
        	NdRmaSession rmaSession = null;
            // A missing HTTP session and a missing repository session attribute both report
            // "Session Expired." through the same error path.
            if (session == null) 
                throw new NdDecTableExImOfflineException("Session Expired."); //$NON-NLS-1$

            rmaSession = (NdRmaSession) session.getAttribute("com.quarilix.rma.rmaSession"); //$NON-NLS-1$
            if (rmaSession == null) 
                throw new NdDecTableExImOfflineException("Session Expired.") ; //$NON-NLS-1$
            
            
        //READ THE INSTANCE LOCATION FROM THE REQUEST.            
            NdRmaProject rmaProject = rmaSession.getProject();
            
            boolean isVersioned  = rmaProject.getRepository().isVersionControlled();
            // Implicit check-out applies only when the session has no explicit versioning
            // commands. Together with isVersioned, this flag gates the check-out, cancel and
            // check-in steps below.
            boolean isImplicitCO = !(rmaSession.getSessionProperties().hasVersioningCommands()); 
            
        	NdPromInstance promInstance = null ;
    		NdDecTableModel decTableModel = null;
            // "instancePath" takes priority; "decisionTableLocation" is read only when it is
            // absent.
            String instancePath    = request.getParameter("instancePath"); //$NON-NLS-1$
            if (instancePath == null)
                instancePath = request.getParameter(ARG_DEC_TABLE_LOCATION);
            NdLocation instanceLocation = NdLocationFactory.createLocation(instancePath);

            
            NdRmaEntry entry = null ;
            NdRmaInstance rmaInstance = null ;
        	try {
        		entry = rmaProject.lookupEntryByLocation(instanceLocation);
        		rmaInstance = NdRmaSessionSupport.getEntryAsInstance(entry);
    			
        		// Only an RmaInstanceImpl whose content is an instantiation recognised as a
        		// decision table yields a model. Any other entry leaves decTableModel null and is
        		// rejected below with the same message as a lookup failure.
        		if(rmaInstance instanceof RmaInstanceImpl){
        			promInstance = ((RmaInstanceImpl)rmaInstance).getPromInstance() ;
        			NdPromItemContent itemContent = promInstance.getItem().getItemContent();

        			if(itemContent instanceof NdInstantiation) {
        				NdInstantiationElement decTableInstance = (NdInstantiationElement)itemContent ;
        				if(NdMetaphorSupport.isDecisionTableInstance(decTableInstance)){
        					decTableModel = NdDecTableModelFactory.createDecTableModel();
        					// A model error aborts the request. A warning is ignored, so a table
        					// with warnings can still be exported or imported.
        					try {
        						NdDecTableModelFactory.setDecTableInstance(decTableModel,
        								decTableInstance);
        					} catch (NdMetaphorModelException e) {
        						throw new NdDecTableExImOfflineException(e.getMessage()) ;
        					} catch (NdMetaphorWarningException e) {
        						//NO ACTION -- Process in continuation mode.
        					}
        				}
        			}
        		}
            }catch(NdRMAException rmae){
                throw new NdDecTableExImOfflineException("Decision table could not be instantiated.") ; //$NON-NLS-1$
            }catch(NdRomException rome){
            	throw new NdDecTableExImOfflineException("Decision table could not be instantiated.") ; //$NON-NLS-1$
            }
            
            if(decTableModel == null)
                throw new NdDecTableExImOfflineException("Decision table could not be instantiated.") ; //$NON-NLS-1$
            
        	NdDecTableExImFormatInfo formatInfo = new  NdDecTableExImFormatInfo() ;
        	formatInfo.setExImFormatAttributes();
        	
        	// Only the first "append" value counts, compared case-insensitively with "true". If
        	// the parameter is absent or has any other value, the default format is kept.
        	if(params.containsKey(ARG_APPEND)){
        		String[] appendParamValues = (String[])params.get(ARG_APPEND);
        		if(appendParamValues.length > 0 && appendParamValues[0].equalsIgnoreCase("true"))
        			formatInfo.setAppendOnly(true);
        	}

        	// This writer is both the export sink and, for imports, the buffer that holds the
        	// posted data, so it must be the one handed to the JSON target.
        	StringWriter stringWriter = new StringWriter() ;
        	NdDecTableExImConnectionInfo connectionInfo  = null;
			try {
				connectionInfo = new NdDecTableExImConnectionInfo(rmaProject.getLocation().toString(), 
						instancePath,
						null, rmaProject.getDisplayName(), null) ;
			} catch (NdRMAException e) {
				// A failure to read the project location or name is printed and then reported
				// through the same offline-exception reply.
				e.printStackTrace();
				throw new NdDecTableExImOfflineException(e.getMessage());
			}
        	
        	  // Define Target (JSon)
	        NdDecTableExImJSONTarget jsonTarget = new NdDecTableExImJSONTarget ( connectionInfo , 
	                                                  null , 
	                                                  formatInfo , 
	                                                  decTableModel , 
	                                                  handler , 
	                                                  stringWriter ) ;
	        
        	// Export and import are checked independently, so a request naming both runs the
        	// export first and then the import.
        	if(params.containsKey(ARG_EXPORT)){
        		
		        jsonTarget.exportToTarget();

		        writer.println(stringWriter.toString());
        	}
        	if(params.containsKey(ARG_IMPORT)){

        		String[] data = (String[])params.get(ARG_DATA);
        		   
        		// The first value of "data" is written into the shared writer before
        		// importFromTarget runs.
        		stringWriter.write(data[0]) ;
        		
        	
        	        boolean success = false ;

	                // Check-out happens before the import changes the model, so the later save
	                // goes to a checked-out item.
	                if(isVersioned && isImplicitCO){
	                	try {
							NdRmaSessionSupport.handleImplicitCheckOut(entry);
						} catch (NdRMAException e) {
							throw new NdDecTableExImOfflineException(e.getMessage());
						}
	                }
        	        // Perform the import
	        		success = jsonTarget.importFromTarget() ;
					// A failed import undoes the implicit check-out and skips saving, and
					// ResultFlag reports false in the JSON below.
					if(!success) {
						if(isVersioned && isImplicitCO)
						{
							try {
								NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
							} catch (NdRMAException e) {
								throw new NdDecTableExImOfflineException(e.getMessage());
							}
						}
					} else {
	        		
					try {
						// Saving persists the imported model through its repository item. On a
						// save error, the implicit check-out is cancelled before the error is
						// reported.
						promInstance.getItem().save();
						
					} catch (NdRomException e) {
						if(isVersioned && isImplicitCO)
						{
							try {
								NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
							} catch (NdRMAException e1) {
								throw new NdDecTableExImOfflineException(e1.getMessage());
							}
						}
						e.printStackTrace();
						throw new NdDecTableExImOfflineException(e.getMessage());
					}

					// Check-in runs only after a successful save.
					if(isVersioned && isImplicitCO)
					{
						try {
							NdRmaSessionSupport.handleImplicitCheckIn(entry, "Automatically Checked-In by Excel Import."); //$NON-NLS-1$
						} catch (NdRMAException e) {
							throw new NdDecTableExImOfflineException(e.getMessage());
						}
					}
	                

					}

	        		JSONObject jsonObject;
					try {
						jsonObject = new JSONObject();
						
						jsonObject.put("ResultFlag", success); //$NON-NLS-1$
						// org.json builds the StatusHandler object from the handler's public
						// getters.
						jsonObject.put("StatusHandler",new JSONObject(handler)); //$NON-NLS-1$
						
						writer.println(jsonObject.toString());
							
					} catch (JSONException e) {
						e.printStackTrace();
						throw new NdDecTableExImOfflineException(e.getMessage());
					}	
        	}	
		}catch(NdDecTableExImOfflineException offlineException){
			try {
				// The message is recorded on the handler with the value 2. The reply has the same
				// shape as a normal import result, so the client parses one format for both.
				handler.setMessage(offlineException.getMessage(), 2);
				handler.showMessage();
				
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("ResultFlag", false); //$NON-NLS-1$
				jsonObject.put("StatusHandler", new JSONObject(handler)); //$NON-NLS-1$
				
				writer.println(jsonObject.toString());
				
			} catch (JSONException e1) {
				// A JSON failure here is only printed, so the client may receive no body at all.
				e1.printStackTrace();
			}
		}
    }
    
    /**
     * Each parameter name maps to its full String[] of values. For "export" and "import" only the
     * presence of the name matters; an "op" parameter names the operation by its value ("export"
     * or "import"), which is entered under that name too.
     */
    private Map buildParameterMap(NdHttpRequest req) {
        // Example: "op=import&instancePath=/a&data=x" yields the keys op, import, instancePath and
        // data, with op and import both mapped to {"import"}.
        Map paramMap = new HashMap() ;
        for (Enumeration keys = req.getParameterNames(); keys.hasMoreElements();) {
            String  paramName = (String)keys.nextElement() ;
            String  paramValues[] = req.getParameterValues(paramName) ;
            paramMap.put(paramName, paramValues) ;
            if (PARAM_NAME_OP.equals(paramName)) {
                for (int i = 0; i < paramValues.length; i++) {
                    paramMap.put(paramValues[i], paramValues) ;
                }
            }
        }
        return paramMap ;
    }
	
}
