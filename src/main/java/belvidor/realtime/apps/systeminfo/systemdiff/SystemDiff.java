package belvidor.realtime.apps.systeminfo.systemdiff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.XInvalidChildItemPath;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;
import belvidor.realtime.apps.systeminfo.reportgeneration.generators.HtmlReportGenerator;
import belvidor.realtime.apps.systeminfo.reportgeneration.generators.InfoPagePrintStreamStack;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.DiffError;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;

public class SystemDiff
{
   // Our application details.
   private static final String APP_NAME = "SystemDiff";

   // The directory where the files are stored for the diff.
   private static final String DATA_DIR = "system_data";
   
   // The java version information file name.
   private static final String JAVA_VERSION = "java_version.txt";

   // The registry entries file name.
   private static final String REGISTRY_ENTRIES = "registry.txt";

   // The file checksums file name.
   private static final String FILE_CHECKSUMS = "filechecksums.csv"; 

   // The "Inconsistent Entries" string.
   private static final String SECTION_INCONSISTENT_ENTRIES = "Inconsistent Entries";

   // The "Missing Entries" string.
   private static final String SECTION_MISSING_ENTRIES = "Missing Entries";

   // A blank property instance.
   private static final Property PROPERTY_BLANK = new Property("", "");

   // We have this inner class to store the data from the file checksums file.
   private class FileChecksumEntry 
   {
      private String filePath;
      private long size;
      private String checksum;

      private long lastModifiedUTC;

      /**
       * Construct a new file checksum entry.
       * 
       * @param filePath The path to the file.
       * @param size The file size in bytes.
       * @param checksum The file checksum.
       * @param lastModifiedUTC The date the file was last modified, in UTC time.
       */
      public FileChecksumEntry(String filePath, long size, String checksum, long lastModifiedUTC) 
      {
         this.filePath       = filePath;
         this.size           = size;
         this.checksum       = checksum;
         this.lastModifiedUTC = lastModifiedUTC;
      }

      /**
       * @return The file path.
       */
      public String getFilePath()
      {
         return filePath;
      }

      /**
       * @return The file size.
       */
      public long getSize() 
      {
         return size;
      }

      /**
       * @return The file checksum.
       */
      public String getChecksum() 
      {
         return checksum;
      }
      
      /**
       * @return The date the file was last modified, in UTC time.
       */
      public long getLastModified() 
      {
         return lastModifiedUTC;
      }
   }

   // We have this class to store the data from the registry file.
   private class WindowsRegistryKeyValue
   {
      private String keyName;
      private String name;
      private String type;
      private String value;
      
      /**
       * Constructor for a Windows Registry value.
       * 
       * @param keyName The name of the key this value belongs to.
       * @param name The name of the key value.
       * @param type The key value type.
       * @param value The key value.
       */
      public WindowsRegistryKeyValue(String keyName, String name, String type, String value)
      {
         this.keyName = keyName;
         this.name = name;
         this.type = type;
         this.value = value;
      }
      
      /**
       * @return The name of the key this value belongs to.
       */
      public String getKeyName() 
      {
         return keyName;
      }
      
      /**
       * @return The key value name.
       */
      public String getName() 
      {
         return name;
      }

      /**
       * @return The key value type. 
       */
      public String getType() 
      {
         return type;
      }

      /**
       * @return The key value. 
       */
      public String getValue() 
      {
         return value;
      }
   }

   /**
    * This class generates an HTML report from the specified InfoPage instance and saves the report to disk.
    */
   private class HtmlGenerator extends HtmlReportGenerator
   {
      private static final String REPORT_NAME = "SystemDiff";
      private static final String REPORT_HEADER = "Belvidor System Difference Report";
      private HtmlReportGenerator.InfoPageContext currentInfoPageContext;
      private InfoPagePrintStreamStack printStreamStack = new InfoPagePrintStreamStack();
      private String reportPath;
      
      /**
       * Constructs an HTML report generator.
       * 
       * @param reportPath The path where the HTML report should be written.
       */
      HtmlGenerator(String reportPath)
      {
         this.reportPath = reportPath;
      }

      @Override
      protected void writeInfoPage(InfoPage infoPage) throws XReportGeneration
      {
         String htmlFilePath = Shell.joinPaths(reportPath, REPORT_NAME + ".html");
         currentInfoPageContext = new HtmlReportGenerator.InfoPageContext(infoPage);
         
         getPrintStreamStack().createAndPush(htmlFilePath, getCurrentInfoPageContext());

         // Do the header.
         getPrintStreamStack().println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
         getPrintStreamStack().println("<html>\n");
         getPrintStreamStack().println("<head>");
         getPrintStreamStack().println("  <meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
         

         getPrintStreamStack().println("  <title>" + REPORT_HEADER + "</title>");
         getPrintStreamStack().println("  <style>");
         writeInternalCSS();
         getPrintStreamStack().println("  </style>");

         getPrintStreamStack().println("  <script type=\"text/javascript\">");
         writeJavaScript();
         getPrintStreamStack().println("  </script>");

         getPrintStreamStack().println("</head>\n");
         getPrintStreamStack().println("<body>");
         // Flushing makes sure the head is written out before the body, which is produced by other
         // generator methods.
         getPrintStreamStack().flush();
         try
         {
            // The lookup path is the page name, a backslash, and the heading text. This only finds
            // the heading because runDiff adds it under the same text as REPORT_HEADER.
            Heading heading = (Heading) infoPage.lookUpItem(infoPage.getName() + "\\" + REPORT_HEADER);
             
            if (heading != null)
            {
                writeHeading(heading);
                // The heading is written before the depth increase below, so it sits at the top
                // level.
                headingCompleted(heading);
            }
         }
         catch (XInvalidChildItemPath e)
         {
            // No heading was added to the info page, do not print header for report.
         }
         getCurrentInfoPageContext().incrementCurrentDepth();
         Iterator<AInfoItem> sectionIterator = infoPage.childItemIterator();
         while (sectionIterator.hasNext())
         {
            AInfoItem item = sectionIterator.next();
            
            // Ignore headings, see above.
            if ((item instanceof Heading == false) && item != null)
            {
                writeSubItems((Section) item);
                // sectionCompleted must follow writeSubItems so the section's output is closed
                // after all of its nested children.
                sectionCompleted((Section) item);
            }
         }
         getPrintStreamStack().println("</body>\n");
         getPrintStreamStack().println("</html>");
         getPrintStreamStack().closeAndPop();
      }

      @Override
      protected InfoPageContext getCurrentInfoPageContext() 
      {
         return currentInfoPageContext;
      };

      @Override
      protected InfoPagePrintStreamStack getPrintStreamStack()
      {
         return printStreamStack;
      }
      
      private void writeSubItems(Section section) throws XReportGeneration
      {
          writeSection(section);
          
          Iterator<AInfoItem> children = section.childItemIterator();
          while (children.hasNext())
          {
              AInfoItem child = children.next();
             
              // Recursively write children.
              if (child instanceof Section)
              {
                  // Nested sections are written depth-first, and each one is closed straight after
                  // its own children. Children that are neither sections nor properties are
                  // skipped.
                  writeSubItems((Section) child);
                  sectionCompleted((Section) child);
              }
              else if (child instanceof Property)
              {
                  writeProperty((Property) child);
              }
          }
      }
   }
   
   /**
    * Diff system information between two directories. 
    *
    * @param sourceDir The directory holding the source (base for the diff) information to be compared.
    * @param targetDir The directory holding the target (compared to the source) information.
    * 
    * @throws XSystemDiffError if there is any type of error while diffing.
    * @throws IOException if there is an error reading the source or target files.
    */
   public void runDiff(String sourceDir, String targetDir) throws XSystemDiffError, SQLException, IOException
   {
      // Registration runs on every call and is not guarded, so calling runDiff twice registers the
      // scribes again.
      initApp();

      // A null or empty source falls back to the report directory. The HTML report is always
      // written into the source directory.
      if (sourceDir == null || sourceDir.isEmpty())
      {
         sourceDir  = ReportGenerator.getReportDirectoryPath();
      }
      
      File sourceDiff = new File(sourceDir);
      File targetDiff = new File(targetDir);

      if (!sourceDiff.isDirectory())
      {
         throw new IOException("The SystemDiff source directory ("+sourceDiff.getAbsolutePath()+") could not be found.");
      }
      
      // targetDir has no default, so a null here makes the File constructor throw
      // NullPointerException before this check is reached.
      if (!targetDiff.isDirectory())
      {
         throw new IOException("The SystemDiff target directory ("+targetDiff.getAbsolutePath()+") could not be found.");
      }

      InfoPage infoPage = new InfoPage("System Difference Report");
      InfoCollectionHelper infoHelper = InfoCollectionHelper.getInstance();
      // The report is written beside the source data, under the fixed name SystemDiff.html, and
      // replaces the file from any earlier run.
      HtmlGenerator reportGenerator = new HtmlGenerator(sourceDir);

      try
      {
         infoPage.addHeading(new Heading (HtmlGenerator.REPORT_HEADER, infoHelper.getHostName(),
               infoHelper.getDateString()));

         // Each generate method catches its own errors and turns them into an error property. A
         // failure in one section therefore still lets the other sections and the report be
         // written.
         infoPage.addSection(generateJavaVersionSection(sourceDiff, targetDiff));

         // The registry section is only produced on Windows, so reports from other platforms have
         // two sections.
         if (Shell.isWindows())
         {
            infoPage.addSection(generateWindowsRegistrySection(sourceDiff, targetDiff));
         }

         infoPage.addSection(generateFileChecksumsSection(sourceDiff, targetDiff));
      }
      catch (XInfoCollection exception)
      {
         throw new XSystemDiffError("An error occurred while building an AInfoItem instance.", exception);
      }
      
      try 
      {
         reportGenerator.writeInfoPage(infoPage);
      }
      catch (XReportGeneration exception)
      {
         throw new XSystemDiffError("There was an error generating the SystemDiff report.", exception);
      }
   }

   /**
    * Initialize the application.
    * 
    * @throws SQLException If there is an SQL error.
    */
   private void initApp() throws SQLException
   {
      App.setName(APP_NAME);
      SystemProperties.loadFromDatabase(APP_NAME, true);
      EventRecorder.register(new EventLogScribe(APP_NAME));
      EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
      EventRecorder.register(new TraceScribe(new ApplicationTraceStrategy("Application")));
   }

   /**
    * Compute the difference between the source and target Java version files. 
    * 
    * @param javaVersionSection The section to append diff information to.
    * @param sourceMap The source Java version file. 
    * @param targetMap The target Java version file. 
    * 
    * @throws XInfoCollection if there is an error adding a property or section to the info page.
    */
   private void diffJavaVersion(Section javaVersionSection, 
         Map<String, String> sourceMap, Map<String, String> targetMap) throws XInfoCollection
   {
      Section inconsistentSection = new Section(SECTION_INCONSISTENT_ENTRIES);
      Section missingSection = new Section(SECTION_MISSING_ENTRIES);
      
      for (String javaValue : sourceMap.keySet())
      {
         // A property whose target value is null counts as missing, not as inconsistent.
         if (targetMap.get(javaValue) != null)
         {
            if (!targetMap.get(javaValue).equals(sourceMap.get(javaValue)))
            {
               Section diffSection = new Section(javaValue);
               diffSection.addProperty(new Property("Source:", sourceMap.get(javaValue)));
               diffSection.addProperty(new Property("Target:", targetMap.get(javaValue)));
               inconsistentSection.addSection(diffSection);
            }
         }
         else
         {
            missingSection.addProperty(new Property("Target is missing this property:", javaValue));
         }
      }

      // This pass reports only keys that are missing from the source. Differing values were
      // already found in the first loop.
      for (String javaValue : targetMap.keySet())
      {
         if (sourceMap.get(javaValue) == null)
         {
            missingSection.addProperty(new Property("Source is missing this property:", javaValue));
         }
      }
      
      // If there are any inconsistencies or properties missing from the source or target, add them to our section.
      addSectionIfNonEmpty(javaVersionSection, inconsistentSection);
      addSectionIfNonEmpty(javaVersionSection, missingSection);
      
      // If there were no differences detected, notify the user.
      if (javaVersionSection.numberOfChildItems() == 0)
      {
         javaVersionSection.addProperty(
               new Property("There are no differences between the source and target Java version files.", null));
      }
   }

   /**
    * Compute the difference between the source and target file checksum files. 
    * 
    * @param fileChecksumSection The section to append diff information to.
    * @param sourceMap The source file checksums file.
    * @param targetMap The target file checksums file.
    * 
    * @throws XInfoCollection if there is an error adding a property or section to the info page.
    */
   private void diffFileChecksums(Section fileChecksumSection, 
         Map<String, FileChecksumEntry> sourceMap, Map<String, FileChecksumEntry> targetMap) throws XInfoCollection
   {
      Section inconsistentSection = new Section(SECTION_INCONSISTENT_ENTRIES);
      Section missingSection = new Section(SECTION_MISSING_ENTRIES);
      
      // Date formatter for the last modified date.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
      // The pattern has no zone name, so UTC is set explicitly to make both dates print with the
      // same offset, "+0000".
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

      for (String key : sourceMap.keySet())
      {
         FileChecksumEntry sourceFile = sourceMap.get(key);
         FileChecksumEntry targetFile = targetMap.get(key);                    

         if (targetFile != null)
         {
            // Only the checksum decides whether a file is inconsistent. A change in size or date
            // alone is not reported.
            if (!sourceFile.getChecksum().equals(targetFile.getChecksum()))
            {
               Section diffSection = new Section(key);
               diffSection.addProperty(new Property("Source checksum:", sourceFile.getChecksum()));
               diffSection.addProperty(new Property("Target checksum:", targetFile.getChecksum()));
               // PROPERTY_BLANK is a single shared instance added several times as a visual spacer
               // between groups of properties.
               diffSection.addProperty(PROPERTY_BLANK);
               diffSection.addProperty(new Property("Source file size:", sourceFile.getSize() + ""));
               diffSection.addProperty(new Property("Target file size:", targetFile.getSize() + ""));
               diffSection.addProperty(PROPERTY_BLANK);
               diffSection.addProperty(new Property("Source date modified:", sdf.format(sourceFile.getLastModified()) + ""));
               diffSection.addProperty(new Property("Target date modified:", sdf.format(targetFile.getLastModified()) + ""));
               inconsistentSection.addSection(diffSection);
            }
         }
         else
         {
            missingSection.addProperty(new Property("Target is missing this file:", key));
         }
      }

      // Together with the first loop, every path appears at most once, either as inconsistent or
      // as missing on one side. Files that are identical on both sides are not listed.
      for (String key : targetMap.keySet())
      {
         if (sourceMap.get(key) == null)
         {
            missingSection.addProperty(new Property("Source is missing this file:", key));
         }
      }
      
      // If there are any source or target inconsistencies or missing files, add them to our section.
      addSectionIfNonEmpty(fileChecksumSection, inconsistentSection);
      addSectionIfNonEmpty(fileChecksumSection, missingSection);

      // If there were no differences detected, notify the user.
      if (fileChecksumSection.numberOfChildItems() == 0)
      {
         fileChecksumSection.addProperty(
               new Property("There are no differences between the source and target checksum files.", null));
      }
   }

   /**
    * Compute the difference between the source and target Windows Registry files. 
    * 
    * @param registrySection The section to append diff information to.
    * @param sourceMap The source registry file.
    * @param targetMap The target registry file.
    * 
    * @throws XInfoCollection if there is an error adding a property or section to the info page.
    */
   private void diffWindowsRegistry(Section registrySection, Map<String, Map<String, WindowsRegistryKeyValue>> sourceMap,
         Map<String, Map<String, WindowsRegistryKeyValue>> targetMap) throws XInfoCollection
   {
      Section inconsistentSection = new Section(SECTION_INCONSISTENT_ENTRIES);
      Section missingSection = new Section(SECTION_MISSING_ENTRIES);
      
      for (String sourceKey : sourceMap.keySet())
      {
         Map<String, WindowsRegistryKeyValue> sourceValues = sourceMap.get(sourceKey);
         Map<String, WindowsRegistryKeyValue> targetValues = targetMap.get(sourceKey);

         if (targetValues != null)
         {
            Section diffKeySection = new Section(sourceKey);

            for (String sourceValueName : sourceValues.keySet())
            {
               WindowsRegistryKeyValue sourceValue = sourceValues.get(sourceValueName);
               WindowsRegistryKeyValue targetValue = targetValues.get(sourceValueName);

               if (targetValue != null)
               {
                  // Type and value both count as a difference. Either one being null here throws
                  // NullPointerException and fails the whole registry section.
                  boolean valueDiffers = (!sourceValue.getType().equals(targetValue.getType())) || 
                                          !sourceValue.getValue().equals(targetValue.getValue());

                  if (valueDiffers)
                  {
                     Section diffValueSection = new Section(sourceValueName);
                     diffValueSection.addProperty(new Property("Source type:", sourceValue.getType()));
                     diffValueSection.addProperty(new Property("Target type:", targetValue.getType()));
                     diffValueSection.addProperty(PROPERTY_BLANK);
                     diffValueSection.addProperty(new Property("Source value:", sourceValue.getValue()));
                     diffValueSection.addProperty(new Property("Target value:", targetValue.getValue()));
                     diffValueSection.addProperty(PROPERTY_BLANK);
                     diffKeySection.addSection(diffValueSection);
                  }
               }
               else
               {
                  missingSection.addProperty(new Property("Target is missing this Windows Registry value:", 
                        sourceKey + "\\" + sourceValue.getName()));
               }
            }
            
            // If there are any differing Windows Registry values, add them to our section.
            addSectionIfNonEmpty(inconsistentSection, diffKeySection);
         }
         else
         {
            // A key missing from the target is reported once, and its individual values are not
            // listed.
            missingSection.addProperty(new Property("Target is missing this Windows Registry key:", sourceKey));
         }
      }

      for (String targetKey : targetMap.keySet())
      {
         Map<String, WindowsRegistryKeyValue> sourceValues = sourceMap.get(targetKey);
         Map<String, WindowsRegistryKeyValue> targetValues = targetMap.get(targetKey);

         if (sourceValues != null)
         {
            // The second pass only looks for entries missing from the source. Type and value
            // differences were already recorded in the first pass, so repeating them here would
            // list them twice.
            for (String targetValueName : targetValues.keySet())
            {
               WindowsRegistryKeyValue sourceValue = sourceValues.get(targetValueName);
               WindowsRegistryKeyValue targetValue = targetValues.get(targetValueName);

               if (sourceValue == null)
               {
                  missingSection.addProperty(new Property("Source is missing this Windows Registry value:", 
                        targetKey + "\\" + targetValue.getName()));
               } 
            }
         }
         else
         {
            missingSection.addProperty(new Property("Source is missing this Windows Registry key:", targetKey));
         }
      }
      
      // If there are any differences between the source and target, or values missing from the source or target,
      // then we need to add the respective sections. 
      addSectionIfNonEmpty(registrySection, inconsistentSection);
      addSectionIfNonEmpty(registrySection, missingSection);
      
      // If there were no differences detected, notify the user.
      if (registrySection.numberOfChildItems() == 0)
      {
         registrySection.addProperty(
               new Property("There are no differences between the source and target Belvidor Windows Registry key files.", null));
      }
   }

   /**
    * Generate the Java Version information section.
    * 
    * @param sourceDir The directory holding the source (base for the diff) information to be compared.
    * @param targetDir The directory holding the target (compared to the source) information.
    * 
    * @return An AInfoItem instance holding the Java Version information.
    * @throws XSystemDiffError if there is an error while constructing the AInfoItem.
    */
   private Section generateJavaVersionSection(File sourceDir, File targetDir) throws XSystemDiffError
   {
      Section javaVersionSection = new Section("Java Version");

      try
      {
         File sourceFileJava = new File(Shell.joinPaths(sourceDir.getPath(), DATA_DIR, JAVA_VERSION));
         File targetFileJava = new File(Shell.joinPaths(targetDir.getPath(), DATA_DIR, JAVA_VERSION));
      
         // A missing file is reported inside the section instead of being thrown, so the report is
         // still produced.
         if (!sourceFileJava.exists())
         {
            javaVersionSection.addProperty(new Property("The source Java version file path '" +
                                                            sourceFileJava.getAbsolutePath() + "' does not exist.", null));
            return javaVersionSection;
         }
         
         if (!targetFileJava.exists())
         {
            javaVersionSection.addProperty(new Property("The target Java version file path '" +
                                                            targetFileJava.getAbsolutePath() + "' does not exist.", null));
            return javaVersionSection;
         }
   
         Map<String, String> sourceMap = readJavaVersion(sourceFileJava);
         Map<String, String> targetMap = readJavaVersion(targetFileJava);
         diffJavaVersion(javaVersionSection, sourceMap, targetMap);   
      }
      catch (Exception e)
      {
         EventRecorder.recordEvent(new DiffError(
               new AContext[] { new ExceptionContext(e) },
               new String[] { "There was an error retrieving the information for the Java Version section." }));
   
         addSectionErrorProperty(javaVersionSection);
      }
   
      return javaVersionSection;
   }
   
   /**
    * Generate the file checksum information section.
    * 
    * @param sourceDir The directory holding the source (base for the diff) information to be compared.
    * @param targetDir The directory holding the target (compared to the source) information.
    * 
    * @return An AInfoItem instance holding the checksum file information
    * 
    * @throws XSystemDiffError if there is an error while constructing the AInfoItem.
    */
   private Section generateFileChecksumsSection(File sourceDir, File targetDir) throws XSystemDiffError
   {
      Section fileChecksumSection = new Section("File Checksums");
   
      try
      {
         File sourceChecksumFile = new File(Shell.joinPaths(sourceDir.getPath(), DATA_DIR, FILE_CHECKSUMS));
         File targetChecksumFile = new File(Shell.joinPaths(targetDir.getPath(), DATA_DIR, FILE_CHECKSUMS));

         if (!sourceChecksumFile.exists())
         {
            fileChecksumSection.addProperty(new Property("The source checksum file path '" + 
                                                             sourceChecksumFile.getAbsolutePath() + "' does not exist.", null));

            return fileChecksumSection;
         }

         if (!targetChecksumFile.exists())
         {
            fileChecksumSection.addProperty(new Property("The target checksum file path '" + 
                                                             targetChecksumFile.getAbsolutePath() + "' does not exist.", null));

            return fileChecksumSection;
         }

         Map<String, FileChecksumEntry> sourceMap = readFileChecksums(sourceChecksumFile);
         Map<String, FileChecksumEntry> targetMap = readFileChecksums(targetChecksumFile);

         diffFileChecksums(fileChecksumSection, sourceMap, targetMap);
      }
      catch (Exception e)
      {
         EventRecorder.recordEvent(new DiffError(
               new AContext[] { new ExceptionContext(e) },
               new String[] { "There was an error retrieving the information for the File Checksums section." }));

         addSectionErrorProperty(fileChecksumSection);
      }
   
      return fileChecksumSection;
   }
   
   /**
    * Generate the Windows Registry information section.
    * 
    * @param sourceDir The directory holding the source (base for the diff) information to be compared.
    * @param targetDir The directory holding the target (compared to the source) information.
    * 
    * @return An AInfoItem instance holding the Windows Registry information.
    * @throws XSystemDiffError if there is an error while constructing the AInfoItem.
    */
   private Section generateWindowsRegistrySection(File sourceDir, File targetDir) throws XSystemDiffError
   {
      Section registrySection = new Section("Windows Registry");
   
      try 
      {
         File sourceRegistry = new File(Shell.joinPaths(sourceDir.getPath(), DATA_DIR, REGISTRY_ENTRIES));
         File targetRegistry = new File(Shell.joinPaths(targetDir.getPath(), DATA_DIR, REGISTRY_ENTRIES));
      
         if (!sourceRegistry.exists())
         {
            registrySection.addProperty(new Property("The source Belvidor Windows Registry key file path '" + 
                                                         sourceRegistry.getAbsolutePath() + "' does not exist.", null));
            return registrySection;
         }
   
         if (!targetRegistry.exists())
         {
            registrySection.addProperty(new Property("The target Belvidor Windows Registry key file path '" + 
                                                         targetRegistry.getAbsolutePath() + "' does not exist.", null));
            return registrySection;
         }
   
         Map<String, Map<String, WindowsRegistryKeyValue>> sourceMap = readWindowsRegistryFile(sourceRegistry);
         Map<String, Map<String, WindowsRegistryKeyValue>> targetMap = readWindowsRegistryFile(targetRegistry);
         
         diffWindowsRegistry(registrySection, sourceMap, targetMap);
      }
      catch (Exception e)
      {
         EventRecorder.recordEvent(new DiffError(
               new AContext[] { new ExceptionContext(e) },
               new String[] { "There was an error retrieving the information for the Windows Registry section." }));
   
         addSectionErrorProperty(registrySection);
      }
   
      return registrySection;
   }

   /**
    * Read a Java version file into a Map.
    * 
    * @param javaFile The Java version file to be read.
    * @return A Map object holding the Java version data.
    * @throws IOException if there is an error reading from the file.
    */
   private Map<String, String> readJavaVersion(File javaFile) throws IOException
   {
      Map<String, String> javaProperties = new TreeMap<String, String>();
      
      try (BufferedReader br = new BufferedReader(new FileReader(javaFile)))
      {
         String line = null;
         while ((line = br.readLine()) != null)
         {
            String[] values = line.split("=", 2);
            // The line is split at its first '=' only, so a value may contain '=' or be empty. A
            // line without '=' throws ArrayIndexOutOfBoundsException, which the section's catch
            // turns into the error property.
            javaProperties.put(values[0], values[1]);
         }
      }  
      
      return javaProperties;
   }

   /**
    * Read the file checksums file.
    * 
    * @param checksumsFile The file checksums file to be read.
    * @return A Map object holding the file checksum data.
    * @throws IOException if there is an error reading from the file.
    */
   private Map<String, FileChecksumEntry> readFileChecksums(File checksumsFile) throws IOException, NumberFormatException
   {
      Map<String, FileChecksumEntry> fileChecksums = new TreeMap<String, FileChecksumEntry>();
      
      try (BufferedReader br = new BufferedReader(new FileReader(checksumsFile)))
      {
         String line = null;
         while ((line = br.readLine()) != null)
         {
            // Every double quote is stripped before splitting, so a quoted path that itself
            // contains a comma splits into extra fields and shifts size, checksum and date out of
            // place.
            line = line.replaceAll("\"", "");

            String[] values = line.split(",");
            String filePath = values[0];
            // Size and last modified must parse as longs; a header line or a bad number throws
            // NumberFormatException and the whole checksum section becomes the error property.
            long size = Long.parseLong(values[1]);
            String checksum = values[2];
            // The fourth field is read as epoch milliseconds, because SimpleDateFormat.format
            // treats the boxed long that way. For example, 0 prints as 1970-01-01 00:00:00+0000.
            long lastModifiedUTC = Long.parseLong(values[3]);
            
            FileChecksumEntry fileChecksumEntry = new FileChecksumEntry(filePath, size, checksum, lastModifiedUTC);
            // Keys are the path text as written, compared case-sensitively by the TreeMap. A
            // repeated path keeps only its last line.
            fileChecksums.put(filePath, fileChecksumEntry);
         }
      }
      
      return fileChecksums;
   }

   /**
    * Read a Windows Registry file into a Map.
    * 
    * @param registryFile The registry file to be read.
    * @return A Map object holding the registry file data.
    * @throws IOException if there is an error reading from the file.
    */
   private Map<String, Map<String, WindowsRegistryKeyValue>> readWindowsRegistryFile(File registryFile) throws IOException
   {
      Map<String, Map<String, WindowsRegistryKeyValue>> registryKeys = new TreeMap<String, Map<String, WindowsRegistryKeyValue>>();

      try (BufferedReader br = new BufferedReader(new FileReader(registryFile)))
      {
         String line = null;
         String curKey = null;
         Map<String, WindowsRegistryKeyValue> curValues = null;

         while ((line = br.readLine()) != null)
         {
            if (line.trim().isEmpty())
            {
               continue;
            }

            // If the line starts with '[' then this denotes a key name. 
            if (line.startsWith("["))
            {
               // Remove leading or trailing white spaces.
               line = line.trim();

               // Add the current key to our keys map, this may be null the first time.
               if (curKey != null)
               {
                  // A key is stored only when the next key header arrives, or after the loop,
                  // because its values are gathered line by line into curValues first. A header
                  // repeated later replaces the earlier entry with the new, smaller value map.
                  registryKeys.put(curKey, curValues);
               }

               // The first and last characters of the trimmed line are dropped, so "[HKLM\Key]"
               // becomes "HKLM\Key". A line that is just "[" has length 1, gives substring(1, 0)
               // and throws.
               curKey = line.substring(1, line.length() - 1);
               curValues = new TreeMap<String, WindowsRegistryKeyValue>();
            }
            else
            {
               // This line contains a value for the current key.
               String[] valueArr = line.split(",", 3);
               String name = valueArr[0];
               String type = valueArr[1];
               String value = valueArr[2];

               // A repeated value name under the same key keeps only the last line.
               curValues.put(name, new WindowsRegistryKeyValue(curKey, name, type, value));
            }
         }

         // This will not be caught in the while loop above, so we must add it separately.
         if (curKey != null)
         {
            registryKeys.put(curKey, curValues);
         }
      }
      
      return registryKeys;
   }

   /**
    * Add an AInfoItem instance to the specified AInfoItem, if it's child item count is > 0 (non empty).
    * 
    * @param parent The AInfoItem to add to.
    * @param child The Section to be added.
    * @throws XInfoCollection if there is an error adding values to the parent AInfoItem.
    */
   private void addSectionIfNonEmpty(Section parent, Section child) throws XInfoCollection
   {
      // Empty helper sections are left out so the report lists only the categories where
      // differences were found.
      if ((child != null) && (child.numberOfChildItems() > 0))
      {
         parent.addSection(child);
      }
   }

   /**
    * Add a property error message to the specified section. 
    * 
    * @param section The Section to append the error property message to.
    * @throws XSystemDiffError if there is an error adding the property to the specified section.
    */
   private void addSectionErrorProperty(Section section) throws XSystemDiffError
   {
      try
      {
         // The message points to the event log because the details of the exception are recorded
         // there, not in the report.
         section.addProperty(new Property("There was an error retrieving the information for this section (" + 
               section.getName() + "). Please see the Realtime Monitor which may contain information regarding the " + 
               "cause of the problem.", null));
      }
      catch (XInfoCollection e)
      {
         // This is rethrown because a section that cannot even take its error message cannot be
         // reported inside the page.
         throw new XSystemDiffError("An error occurred while building an AInfoItem instance.", e);
      }
   }
}
