package com.quarilix.template.taglib.util;

import com.quarilix.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.jasper.compiler.JavaCompiler;

/**
 * This class acts as an abstract layer between the java compiler and jasper.
 */
public abstract class NdBaseJavaCompiler implements JavaCompiler
{
   /**
    * All settings start as null or false; each subclass decides how a null setting appears on its
    * command line.
    */
   private String compilerPath;
   private String encoding;
   private String classpath;
   private String outputDir;
   private OutputStream msgOutput;
   private boolean classDebugInfo;

   public void setCompilerPath (String compilerPath)
   {
      this.compilerPath = compilerPath;
   }

   public String getCompilerPath ()
   {
      return this.compilerPath;
   }

   public void setEncoding (String encoding)
   {
      this.encoding = encoding;
   }

   public String getEncoding ()
   {
      return this.encoding;
   }

   public void setClasspath (String classpath)
   {
      this.classpath = classpath;
   }

   public String getClasspath ()
   {
      return this.classpath;
   }

   public void setOutputDir (String outputDir)
   {
      this.outputDir = outputDir;
   }

   public String getOutputDir ()
   {
      return this.outputDir;
   }

   public void setMsgOutput (OutputStream msgOutput)
   {
      this.msgOutput = msgOutput;
   }

   public OutputStream getMsgOutput ()
   {
      return this.msgOutput;
   }

   /**
    * Sets a flag that indicates whether the generated class files should
    * contain debugging information.
    */
   public void setClassDebugInfo (boolean classDebugInfo)
   {
      this.classDebugInfo = classDebugInfo;
   }

   /**
    * Returns true when debugging info should be added to the generated classes.
    */
   public boolean getClassDebugInfo ()
   {
      return this.classDebugInfo;
   }

   /**
    *  The interface that will be called to compile source.
    *  Implementers may build their own command line and run it
    *  with runCommand.
    *
    *  @param src Location of the source.
    *  @return boolean True if compile was a success, or false otherwise.
    */
   public abstract boolean compile (String src);

   /**
    *  Run command with the specified arguments.
    *  @param cmdArray Array of Strings containing command line arguments.
    *  @return boolean (true, if compile was successful)
    */
   protected boolean runCommand (String[] cmdArray)
   {
      // Returns true only when the process exits with status 0. Standard output and the error
      // stream are both read to the end before waiting, and copied to msgOutput.
      boolean result = true;

      try
      {
         Process proc = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
         byte errBuf[] = StreamUtils.readBytes(proc.getInputStream());
         proc.waitFor();
         int exitVal = proc.exitValue();
         // msgOutput must be set before any compile, since it is used here without a null check.
         msgOutput.write(errBuf);
         proc.destroy();
         result = exitVal == 0;
      }
      catch (IOException exception)
      {
         // A failure to run the command counts as a failed compile.
         result = false;
      }
      catch (InterruptedException exception)
      {
         // An interrupted compile counts as a failed compile.
         result = false;
      }
      return result;
   }
}
