package com.quarilix.template.repository.util;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRunner;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;

/**
 * Runner that exports a repository project to an Advisor project and runs
 * it from the command line.
 */
public class NdRepositoryRunner extends NdRunner.NdRunnerBase
{
    /**
     * Accepts the base command line arguments plus the ones listed in
     * NdRepositoryRunner.ALLOWED_ARGS.
     */
    protected static class RunnerArgs extends ProjectCommandLine
    {
        protected static final String[] allowedArgNames2;
        static
        {
            // Built once, when the class loads: the base class's allowed names first, then
            // ALLOWED_ARGS, so the result's length is the sum of both arrays.
            allowedArgNames2 = new String[allowedArgNames.length + NdRepositoryRunner.ALLOWED_ARGS.length];
            System.arraycopy(allowedArgNames, 0, allowedArgNames2, 0, allowedArgNames.length);
            System.arraycopy(NdRepositoryRunner.ALLOWED_ARGS, 0, allowedArgNames2, allowedArgNames.length, NdRepositoryRunner.ALLOWED_ARGS.length);
        }

        protected RunnerArgs()
        {
        }

        protected RunnerArgs(String[] args)
        {
            super(args);
        }

        protected String[] getAllowedArgNames()
        {
            return allowedArgNames2;
        }
    }

    private RunnerArgs argsHolder;

    /**
     * Retrieves the class instance responsible for parsing and verification
     * of command line arguments.
     */
    private RunnerArgs getArgsHolder()
    {
        // The holder is built from args on first use, and every later call reuses it, so the
        // arguments are parsed only once.
        if (argsHolder == null)
        {
            argsHolder = new RunnerArgs(args);
        }

        return argsHolder;
    }

    /**
     * <p>Constructs an instance of this class, using the specified
     * command line arguments.</p>
     *
     * @param args string array of command line arguments
     */
    public NdRepositoryRunner(String[] args)
    {
        super(args);
    }

    /**
     * Displays proper command line usage syntax.
     */
    protected void showUsage()
    {
        super.showUsage();
        System.out.println();
        System.out.println(NdStrings.getString("NdRepositoryRunnerAdditionalArgs"));
    }

    /**
     * <p>Parser for the command line argument pairs (key/value).</p>
     *
     * <p>If extra arguments were given, this method displays the usage
     * statement (as defined by the <code>showUsage</code> method) to the
     * console and exits.</p>
     *
     * @param cmd a <code>String</code> command line argument
     */
    protected void parseOption(String cmd)
    {
        // Whenever the holder reports extra arguments, usage is printed and the process exits with
        // status 0.
        if (getArgsHolder().getExtraArgs() != null)
        {
            showUsage();
            System.exit(0);
        }
    }

    /**
     * <p>Parser for any NON-option command line argument. The argument is
     * passed on to the base runner only while no project name is set.</p>
     *
     * @param cmd a <code>String</code> command line argument
     */
    protected void parseArg(String cmd)
    {
        // Once a project name has been parsed, further non-option arguments are not passed to the
        // base runner.
        if (getArgsHolder().getProjectName() == null)
        {
            super.parseArg(cmd);
        }
    }

    /**
     * <p>The class method verifies the parsed environment arguments. Returns
     * <code>true</code> if the base arguments are valid, or if a project
     * directory and a project name were specified.</p>
     *
     * @return a <code>boolean</code> value
     */
    protected boolean areArgsValid()
    {
        // The base runner's own arguments are checked first. The repository arguments are only
        // examined when those fail.
        boolean isValid = super.areArgsValid();

        if (!isValid)
        {
            RunnerArgs argsHolder = getArgsHolder();
            if (argsHolder.hasConnectionParams())
            {
                isValid = false;

                String usageText = getArgsHolder().getConnectionUsageText();
                System.err.println(usageText);
            }
            else
            {
                // Without connection parameters, a project directory and a project name are both
                // required. A missing directory also prints usage; a missing name does not.
                if (argsHolder.getProjectDirectory() == null)
                {
                    System.err.println(NdStrings.getString("ErrorProjectDirectoryNotSpecified"));
                    showUsage();
                    return false;
                }

                if (argsHolder.getProjectName() == null)
                {
                    System.err.println(NdStrings.getString("ErrorProjectNameNotSpecified"));
                    return false;
                }

                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Wraps an export failure so that getMessage returns the merged message of all its error
     * events rather than only the first line.
     */
    public static class ExportResourceException extends NdResourceException
    {
        ExportResourceException(NdRomProjectExportException ex)
        {
            super(ex);
        }

        public String getMessage()
        {
            return ((NdRomProjectExportException)getException()).getFullMessage();
        }
    }

    /**
     * @see com.quarilix.engines.rules.NdRunner.NdRunnerBase#getProject()
     */
    protected NdProjectResource getProject() throws NdResourceException
    {
        NdProjectResource project;
        // If the base arguments are valid, the base runner's project is used as is. Otherwise the
        // repository project is opened and exported.
        if (super.areArgsValid())
        {
            project = super.getProject();
        }
        else
        {
            NdRomConnectionManager connectionManager = null;
            RunnerArgs rArgs = getArgsHolder();
            try
            {
                NdPromProject romProject = ProjectCommandLine.openProjectWithEngine(
                    rArgs.getConnectionParams(),
                    rArgs.getProjectDirectory(),
                    rArgs.getProjectName(),
                    getClassLoadingContext(),
                    new ApplicationEnvironment("nd.advisor.devutil"));

                try
                {
                    connectionManager = romProject.getRomConnectionContext().getConnectionManager();

                    // The exported Advisor project takes the project name plus ".adv", for example
                    // "Loans" becomes "Loans.adv".
                    String advProjectName = rArgs.getProjectName() + ".adv";
                    project = NdImporterExporterUtil.exportToAdvisorProject(romProject, advProjectName);
                }
                finally
                {
                    // Runs whether or not the export succeeds. The null check covers a failure
                    // before the manager was obtained. Disconnect comes before shutdown.
                    if (connectionManager != null)
                    {
                        connectionManager.disconnect();
                        connectionManager.shutdown();
                    }
                }
            }
            catch (NdRomProjectExportException ex)
            {
                // This must stay before the NdRomException catch because it is a subclass of it.
                // It keeps the full event messages.
                throw new ExportResourceException(ex);
            }
            catch (NdRomException ex)
            {
                throw new NdResourceException(ex);
            }
            catch (RuntimeException ex)
            {
                // Runtime failures are wrapped too, so callers only ever see NdResourceException.
                throw new NdResourceException(ex);
            }
        }

        return project;
    }
}
