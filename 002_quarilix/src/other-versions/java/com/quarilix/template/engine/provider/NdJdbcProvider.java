/*
 * Supplies a template's allowed values from a database and passes every value conversion to
 * another valued template. setArgs stores the connection settings, the selection query and the
 * name of the valued template given by the type argument, and reset clears them.
 * getAllowedInstantiationValues opens a JDBC connection, runs the selection query and returns the
 * first column of each row. The conversion and type methods resolve the valued template once, then
 * borrow its provider, push the template and current element on the context, forward the call and
 * undo each step in a finally block.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDelegator;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.NdSystemProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class NdJdbcProvider extends NdDefaultConstrainedListProvider implements NdTemplateDelegator, NdDesignProvider,
        NdProviderArgInfo {
    /**
     * Argument names: setArgs matches incoming names against these keys, and the static block
     * registers one descriptor under each.
     */
    public static final String ARG_TYPE = "type";
    public static final String ARG_DRIVER = "driver";
    public static final String ARG_URL = "url";
    public static final String ARG_USER = "user";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_SELECTION_QUERY = "query";
    public static final String ARG_VALIDATION_QUERY = "valid";

    /**
     * Shared by all instances and filled once in the static block; with capacity 11 and load
     * factor 1 the seven entries fit without rehashing.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1f);

    /**
     * templateName is built from the type argument's value, and typeArg keeps the whole argument
     * so loadValuedTemplate can pass it to lookupTemplate.
     */
    private NdName templateName;
    private NdProviderStaticArg typeArg;
    private String driverClass;
    private String url;
    private String user;
    private String password;
    private String selectionQuery;
    private String validationQuery;
    /**
     * Cache filled by loadValuedTemplate on the first delegating call and reused by every later
     * one until reset clears it.
     */
    private NdValuedTemplate valuedTemplate;

    static {
        // Each of the seven arguments is registered as single-valued with the same second flag, so
        // getDescriptor treats them all alike.
        argDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_DRIVER, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_URL, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_USER, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_PASSWORD, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_SELECTION_QUERY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                false));
        argDescriptors.put(ARG_VALIDATION_QUERY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                false));
    }

    /**
     * An unregistered name throws NdTemplateException carrying both the name and this class's
     * name, rather than returning null.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors.get(name);
        if (desc == null) {
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", name, getClass().getName()));
        }
        return desc;
    }

    public String getProviderType(NdProviderContext context) {
        return "Database provider";
    }

    /**
     * valuedTemplate is cleared too, so the delegating methods resolve the template again after a
     * reset.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        // Every field goes back to null, so fields that the next setArgs call does not set stay
        // unset instead of keeping older values.
        templateName = null;
        typeArg = null;
        driverClass = null;
        url = null;
        user = null;
        password = null;
        selectionQuery = null;
        validationQuery = null;
        valuedTemplate = null;
    }

    /**
     * Unknown names are ignored, and a later argument with the same name overwrites an earlier
     * one; with no reset in between, fields not named keep earlier values.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] argValues) throws NdTemplateException {
        NdRepository repository = context.getTemplateManager().getRepository();
        for (int i = 0; i < argValues.length; i++) {
            String name = argValues[i].getName();
            String value = argValues[i].getValue();
            // A null or empty value is skipped, so the matching field keeps whatever it held
            // before.
            if ((value == null) || (value.length() == 0)) {
                continue;
            }
            if (name.equals(ARG_TYPE)) {
                typeArg = argValues[i];
                // The name is resolved against the template manager's repository, not stored as a
                // raw string.
                templateName = NdName.createName(value, repository);
            } else if (name.equals(ARG_DRIVER)) {
                driverClass = value;
            } else if (name.equals(ARG_URL)) {
                url = value;
            } else if (name.equals(ARG_USER)) {
                user = value;
            } else if (name.equals(ARG_PASSWORD)) {
                password = value;
            } else if (name.equals(ARG_SELECTION_QUERY)) {
                selectionQuery = value;
            } else if (name.equals(ARG_VALIDATION_QUERY)) {
                validationQuery = value;
            }
        }
        // pick a default JDBC-ODBC bridge driver for odbc urls
        if ((driverClass == null) || (driverClass.length() == 0)) {
            if ((url != null) && (url.startsWith("jdbc:odbc"))) {
                // Vendor type 1 selects the first class name and any other vendor type the second.
                // For example, url "jdbc:odbc:x" with no driver argument gets a driver set here,
                // while a non-odbc url with no driver leaves driverClass null.
                int vendorType = NdSystemProperties.getJavaVendorType();
                if (vendorType == 1) {
                    driverClass = "com.ms.jdbc.odbc.JdbcOdbcDriver";
                } else {
                    driverClass = "sun.jdbc.odbc.JdbcOdbcDriver";
                }
            }
        }
    }

    /**
     * openConnection and executeSelection read the URL, user, password and query through these
     * getters, so a subclass overriding them changes what is connected to and queried.
     */
    protected String getDriver() {
        return driverClass;
    }

    protected String getUrl() {
        return url;
    }

    protected String getUser() {
        return user;
    }

    protected String getPassword() {
        return password;
    }

    protected String getSelectionQuery() {
        return selectionQuery;
    }

    protected String getValidationQuery() {
        return validationQuery;
    }

    /**
     * Needs the type argument: templateName is checked first, then the looked-up template must
     * report isValued before it is cached; otherwise an NdTemplateException naming its internal
     * name is thrown.
     */
    private void loadValuedTemplate(NdProviderContext context) throws NdTemplateException {
        if (templateName == null) {
            missingArgument(ARG_TYPE, context);
        }
        try {
            NdTemplate template = context.lookupTemplate(templateName, typeArg);
            if (template.isValued() == true) {
                valuedTemplate = (NdValuedTemplate) template;
            } else {
                throw new NdTemplateException(NdStrings.formatWithOne(
                        "TypeArgumentDoesNotSpecifyValuedTemplate", template.getInternalName()));
            }
        } catch (NdInvalidTemplateException ex) {
            // Lookup failures are rewrapped so callers only deal with NdTemplateException.
            throw new NdTemplateException(ex);
        }
    }

    /**
     * Template for all delegating methods below: load the valued template if needed, refuse
     * re-entry, mark this provider as invoker, borrow the template's provider, push the template
     * and current element, forward the call, then undo in reverse order.
     */
    public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            // The invoker mark is set inside try so removeInvoker in finally clears it even when
            // getProvider throws.
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            // The current element is pushed again unchanged so the subordinate provider sees the
            // same element while working on its own stack frame.
            context.pushCurrentElement(context.getCurrentElement());
            return provider.convertToContentValue(context, value);
        } finally {
            // Pops run only when a provider was obtained; if getProvider threw, nothing was
            // pushed.
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                // Release pairs with getProvider above, whether the forwarded call returned or
                // threw.
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue, forwarding convertToDisplayValue.
     */
    public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.convertToDisplayValue(context, value);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue, forwarding convertFromDisplayValue.
     */
    public String convertFromDisplayValue(NdProviderContext context, Object value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.convertFromDisplayValue(context, value);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue; the subordinate provider's verdict is
     * returned unchanged.
     */
    public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            if (provider.validateInstantiationValue(context, value)) {
                return true;
            }
            return false;
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue, so the value type reported is that of the
     * valued template's provider.
     */
    public int getValueType(NdProviderContext context) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.getValueType(context);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Returns the name resolved in setArgs without loading the template, so no lookup or validity
     * check happens here.
     */
    public NdName getTemplateNameOfInstance(NdProviderContext context) throws NdTemplateException {
        if (templateName == null) {
            missingArgument(ARG_TYPE, context);
        }
        return templateName;
    }

    /**
     * The driver is checked first and the URL only when a driver is set. The caller owns the
     * returned connection and must close it, as getAllowedInstantiationValues does through
     * closeConnection.
     */
    protected Connection openConnection(NdProviderContext context) throws NdTemplateException {
        if (driverClass == null) {
            missingArgument(ARG_DRIVER, context);
        } else if (url == null) {
            missingArgument(ARG_URL, context);
        }
        Connection con = null;
        try {
            // try to open a connection
            Class.forName(driverClass);
            con = DriverManager.getConnection(getUrl(), getUser(), getPassword());
            // check to see if there are any warnings
            checkForWarning(con);
        } catch (ClassNotFoundException ex) {
            throw new NdTemplateException(ex);
        } catch (SQLException ex) {
            throw new NdTemplateException(ex);
        }
        return con;
    }

    /**
     * Walks the whole warning chain, printing SQL state, message and error code for each to
     * standard error. Two chained warnings print six lines, each error-code line followed by an
     * extra blank line, and return true; no warnings returns false.
     */
    protected boolean checkForWarning(Connection con) throws SQLException {
        //get warnings 	
        boolean rc = false;
        SQLWarning warn = con.getWarnings(); // if warn is not null there is at least one warning 	
        if (warn != null) {
            rc = true;
            while (warn != null) {
                System.err.println(new StringBuffer("SQLState: ").append(warn.getSQLState()).toString());
                System.err.println(new StringBuffer("Message:  ").append(warn.getMessage()).toString());
                System.err.println(new StringBuffer("ErrorCode:").append(warn.getErrorCode()).append("\n")
                        .toString());
                warn = warn.getNextWarning();
            }
        }
        return rc;
    }

    /**
     * Reads column 1 of every row as a string, in result-set order, keeping duplicates; an SQL
     * NULL becomes a null entry, and zero rows give an empty array.
     */
    protected String[] executeSelection(Connection con, NdProviderContext context) throws SQLException,
            NdTemplateException {
        if (selectionQuery == null) {
            missingArgument(ARG_SELECTION_QUERY, context);
        }
        Vector allValues = new Vector();
        String value = null;
        // extract the domain of possible values
        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(getSelectionQuery());
        while (rs.next()) {
            value = rs.getString(1);
            allValues.addElement(value);
        }
        // close the result set and statement
        rs.close();
        stmt.close();
        // The array is sized to the collected count so copyInto fills it exactly.
        String[] aryValues = new String[allValues.size()];
        allValues.copyInto(aryValues);
        return aryValues;
    }

    protected void closeConnection(Connection con) throws SQLException {
        con.close();
    }

    /**
     * The connection is closed in finally, so it closes even when the query throws. SQLExceptions
     * from the query or the close are wrapped in NdTemplateException, and openConnection wraps its
     * own.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        // The empty initial array is always replaced by the query result; failures throw instead
        // of returning it.
        String[] values = new String[0];
        try {
            Connection con = openConnection(context);
            try {
                values = executeSelection(con, context);
            } finally {
                closeConnection(con);
            }
        } catch (SQLException ex) {
            throw new NdTemplateException(ex);
        }
        return values;
    }

    /**
     * Same delegation sequence as convertToContentValue, forwarding convertToJavaObject.
     */
    public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.convertToJavaObject(context, value);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue, forwarding convertFromJavaObject.
     */
    public String convertFromJavaObject(NdProviderContext context, Object value) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.convertFromJavaObject(context, value);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Same delegation sequence as convertToContentValue, so the class reported is that of the
     * valued template's provider.
     */
    public Class getValueClass(NdProviderContext context) throws NdTemplateException {
        if (valuedTemplate == null) {
            loadValuedTemplate(context);
        }
        // check for recursive invocation
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        // get the provider from the valued template
        NdTemplateValueProvider provider = null;
        try {
            context.setInvoker(this);
            provider = valuedTemplate.getProvider(false);
            // set up template and context for subordinate provider invocation
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(context.getCurrentElement());
            return provider.getValueClass(context);
        } finally {
            if (provider != null) {
                context.popValuedTemplate();
                context.popCurrentElement();
            }
            context.removeInvoker(this);
            // return the provider no matter what the outcome
            if (provider != null) {
                valuedTemplate.releaseProvider();
            }
        }
    }

    /**
     * Localized texts are fetched by key from NdStrings, while getDisplayKey returns a fixed key
     * string.
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("JdbcProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("JdbcProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "JdbcProvider";
    }

    /**
     * Builds descriptors for a design tool, one per argument name, in the fixed order of the
     * returned array. The type argument accepts global, local and built-in valued templates and
     * item type providers but not list-valued templates. All other arguments are typed arguments
     * with type 5 and an empty default.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        // setup type
        NdDesignProviderValuedTemplateArg typeArgument = new NdDesignProviderValuedTemplateArg(ARG_TYPE);
        typeArgument.setDisplayName(NdStrings.getText("JdbcTypeArgDisplayName"));
        typeArgument.setDescription(NdStrings.getText("JdbcTypeArgDescription"));
        typeArgument.setGlobalTemplateAllowed(true);
        typeArgument.setLocalTemplateAllowed(true);
        typeArgument.setBuiltinTemplateAllowed(true);
        // List-valued templates are excluded from the choices offered for the type argument.
        typeArgument.setListValuedTemplateAllowed(false);
        typeArgument.setItemTypeProvidersAllowed(true);
        typeArgument.setMandatory(true);
        // setup driver
        NdDesignProviderTypedArg driverArgument = new NdDesignProviderTypedArg(ARG_DRIVER);
        driverArgument.setDisplayName(NdStrings.getText("JdbcDriversArgDisplayName"));
        driverArgument.setDescription(NdStrings.getText("JdbcDriversDescription"));
        driverArgument.setType(5);
        driverArgument.setDefaultValue("");
        typeArgument.setMandatory(true);
        // setup url
        NdDesignProviderTypedArg urlArgument = new NdDesignProviderTypedArg(ARG_URL);
        urlArgument.setDisplayName(NdStrings.getText("JdbcUrlArgDisplayName"));
        urlArgument.setDescription(NdStrings.getText("JdbcUrlArgDescription"));
        urlArgument.setType(5);
        urlArgument.setDefaultValue("");
        typeArgument.setMandatory(true);
        // setup user
        NdDesignProviderTypedArg userArgument = new NdDesignProviderTypedArg(ARG_USER);
        userArgument.setDisplayName(NdStrings.getText("JdbcUserArgDisplayName"));
        userArgument.setDescription(NdStrings.getText("JdbcUserArgDescription"));
        userArgument.setType(5);
        userArgument.setDefaultValue("");
        // setup password
        NdDesignProviderTypedArg passwordArgument = new NdDesignProviderTypedArg(ARG_PASSWORD);
        passwordArgument.setDisplayName(NdStrings.getText("JdbcPasswordArgDisplayName"));
        passwordArgument.setDescription(NdStrings.getText("JdbcPasswordDescripton"));
        passwordArgument.setType(5);
        passwordArgument.setDefaultValue("");
        // setup selection query
        NdDesignProviderTypedArg queryArgument = new NdDesignProviderTypedArg(ARG_SELECTION_QUERY);
        queryArgument.setDisplayName(NdStrings.getText("JdbcSelectionQueryArgDisplayName"));
        queryArgument.setDescription(NdStrings.getText("JdbcSelectionQueryDescription"));
        queryArgument.setType(5);
        queryArgument.setDefaultValue("");
        typeArgument.setMandatory(true);
        // setup validation query
        NdDesignProviderTypedArg validArgument = new NdDesignProviderTypedArg(ARG_VALIDATION_QUERY);
        validArgument.setDisplayName(NdStrings.getText("JdbcValidationQueryArgDisplayName"));
        validArgument.setDescription(NdStrings.getText("JdbcValidationQueryArgDescription"));
        validArgument.setType(5);
        validArgument.setDefaultValue("");

        // The array order (type, driver, url, user, password, query, valid) is the order in which
        // the design tool receives the arguments.
        return new NdDesignProviderArg[]{typeArgument, driverArgument, urlArgument, userArgument,
                passwordArgument, queryArgument, validArgument};
    }
}
