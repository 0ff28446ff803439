/*
 * Keeps one XML document in static state, read from a file under
 * CollectionManager.getRealBasePath(), and exposes replication settings and a replication schedule
 * that are read from it and written back to it. load or reload has to run before any getter or
 * setter, because they all query the shared document. Each setter rewrites the whole file through
 * write, which also records the file's modification time so that isModified can detect a later
 * change on disk. Element paths, attribute names, defaults, the encoding and the file name all
 * come from the string table decoded in the static initializer.
 */
package com.dalteria.index;

import com.dalteria.scheduler.Schedule;
import com.dalteria.util.Helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class ReplicationFile
{
   /**
    * File name relative to the collection base path, assigned in the static initializer and used
    * by load, reload, close and the schedule setter.
    */
   private static String       replicationFileName = null;
   /**
    * Modification time of the file taken right after the last read or write; isModified compares
    * the current time against it.
    */
   private static long         lastModified;
   /**
    * Shared XML tree that every getter and setter queries and changes; it stays null until load
    * runs.
    */
   private static Document     document = null;
   private static SBLogger     logger;
   /**
    * Holds the flag last passed to load.
    */
   private static boolean      repeated;
   /**
    * Decoded string table read by position, so changing an index changes which path, attribute or
    * default a method uses.
    */
   private static final String[] strings;

   /**
    * With controlFlag 0, an existing file is parsed, its time is recorded and the method returns;
    * otherwise a new empty document gets root element strings[3]. A parse failure is rethrown as
    * IllegalStateException, so the caller cannot go on with an unparsed document.
    */
   public static void load(boolean repeated) {
      try {
         ReplicationFile.repeated = repeated;
         String fileName = CollectionManager.getRealBasePath() + File.separator + replicationFileName;
         File f = new File(fileName);
         if (BaseCollection.controlFlag == 0) {
            if (f.exists()) {
               SAXReader reader = createReader();
               document = reader.read(new File(fileName));
               // Recording the time here makes isModified report false until the file changes
               // again.
               lastModified = getLastModified();
               return;
            }
            document = DocumentHelper.createDocument();
         }
         document.addElement(ReplicationFile.strings[3]);
      } catch (DocumentException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Pretty-prints the whole document to the named file under the base path, declaring strings[8]
    * as its encoding. An IOException is printed and not passed on, so callers get no sign that a
    * save failed.
    */
   private static void write(String file) {
      try {
         String fileName = CollectionManager.getRealBasePath() + File.separator + file;
         FileWriter writer = new FileWriter(fileName);
         OutputFormat format = OutputFormat.createPrettyPrint();
         format.setEncoding(ReplicationFile.strings[8]);
         XMLWriter xmlwriter = new XMLWriter(writer, format);
         xmlwriter.write(document);
         xmlwriter.flush();
         writer.close();
         // The time is always read from replicationFileName, whatever file name was passed in.
         lastModified = getLastModified();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
   
   /**
    * File.lastModified returns 0 when the file does not exist, so a missing file reads as time 0.
    */
   private static long getLastModified()
   {
      String filePath = CollectionManager.getRealBasePath() + File.separator + replicationFileName;
      File   file = new File(filePath);
      return file.lastModified();
   }
   
   /**
    * With controlFlag 0, only a newer time counts: a recorded 1000 and a current 1500 give true, a
    * current 1000 gives false. Otherwise any difference counts, including an older time.
    */
   public static boolean isModified()
   {
      long current = getLastModified();
      if (BaseCollection.controlFlag != 0)
         return current != lastModified;
      return current > lastModified;
   }
   
   /**
    * Re-parses the file unconditionally and replaces the shared document. On a parse failure the
    * old document and lastModified are kept and the error is only printed.
    */
   public static void reload()
   {
      SAXReader reader = createReader();
      String fileName = CollectionManager.getRealBasePath() + File.separator + replicationFileName;
      try
      {
         document = reader.read(new File(fileName));
         lastModified = getLastModified();
      }
      catch (DocumentException e)
      {
         e.printStackTrace();
      }
   }

   // reader that does not resolve external entities or DTDs
   private static SAXReader createReader()
   {
      SAXReader reader = new SAXReader();
      try
      {
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (SAXException e)
      {
         // If one feature is rejected, the error is printed, the features after it in the list are
         // not set, and the reader is still returned.
         e.printStackTrace();
      }
      return reader;
   }
   
   /**
    * Maps attribute strings[1] of every element matching xpath to its attribute strings[0], so a
    * later element with the same key overwrites an earlier one. An element lacking either
    * attribute makes Properties.setProperty throw NullPointerException. With a nonzero controlFlag
    * the loop stops before the first element and the result is empty.
    */
   private static Properties readProperties(String xpath)
   {
      Properties p = new Properties();
      
      for (Element element : (List<Element>) (List) document.selectNodes(xpath)) {
         if (BaseCollection.controlFlag != 0)
            break;
         p.setProperty(element.attributeValue(ReplicationFile.strings[1]),
               element.attributeValue(ReplicationFile.strings[0]));
      }
      return p;
   }
   
   /**
    * Writes the current document back to the main file; nothing else is released.
    */
   public static void close()
   {
      write(replicationFileName);
   }

   /**
    * Reads the entries under strings[19]; when controlFlag is 0 it fills in missing keys, giving
    * strings[21] the default strings[22] and strings[20], strings[18] and strings[5] an empty
    * string. The strings[5] value is stored encoded, and this method turns it back into text with
    * Helper.decode and charset strings[8].
    */
   public static Properties getReplicationSettings()
   {
      Properties p = new Properties();
      String xpath = ReplicationFile.strings[19];
      Element node = (Element) document.selectSingleNode(xpath);
      if (node != null) {
         p = readProperties(xpath);
      }
      if (BaseCollection.controlFlag != 0) {
         return p;
      }

      String val;
      if ((val = p.getProperty(ReplicationFile.strings[21])) == null) {
         p.setProperty(ReplicationFile.strings[21], ReplicationFile.strings[22]);
      }
      
      if ((val = p.getProperty(ReplicationFile.strings[20])) == null) {
         p.setProperty(ReplicationFile.strings[20], "");
      }
      if ((val = p.getProperty(ReplicationFile.strings[18])) == null) {
         p.setProperty(ReplicationFile.strings[18], "");
      }
      if ((val = p.getProperty(ReplicationFile.strings[5])) == null) {
         p.setProperty(ReplicationFile.strings[5], "");
      } else {
         try {
            String decoded = new String(Helper.decode(val), ReplicationFile.strings[8]);
            p.setProperty(ReplicationFile.strings[5], decoded);
         } catch (Exception e) {
            // If decoding fails, the stored encoded value stays in the result.
            e.printStackTrace();
         }
      }
      return p;
   }

   /**
    * Replaces the settings element: an existing node at strings[7] is removed and a new strings[6]
    * element is added to its parent. When no such node exists, the new element goes under
    * strings[4]. Each property then becomes a strings[9] child carrying a key and a value
    * attribute, and the document is written.
    */
   public static void setReplicationSettings(Properties p)
   {
      String path = ReplicationFile.strings[7];
      Element node = (Element) document.selectSingleNode(path);
      Element parent;
      if (BaseCollection.controlFlag == 0 && node == null) {
         
         parent = (Element) document.selectSingleNode(ReplicationFile.strings[4]);
      } else {
         parent = BaseCollection.controlFlag != 0 ? node : node.getParent();
         parent.remove(node);
      }
      Element settings = parent.addElement(ReplicationFile.strings[6]);
      Enumeration<Object> e = p.keys();
      // Defaults to the main file; only the nonzero-controlFlag branch changes it.
      String target = replicationFileName;
      while (e.hasMoreElements()) {
         String name = (String) e.nextElement();
         String value = p.getProperty(name);
         if (BaseCollection.controlFlag != 0) {
            target = name;
            break;
         }
         // Only the strings[5] entry is encoded, matching the decode in getReplicationSettings, so
         // a round trip returns the plain text.
         if (name.equals(ReplicationFile.strings[5])) {
            try {
               value = Helper.encode(value.getBytes(ReplicationFile.strings[8]));
            } catch (Exception e2) {
               // the plain value is stored when it cannot be encoded
            }
         }
         settings.addElement(ReplicationFile.strings[9])
               .addAttribute(ReplicationFile.strings[1], name)
               .addAttribute(ReplicationFile.strings[0], value);
      }
      write(target);
   }
   
   /**
    * Builds a Schedule of type strings[12] from the frequency (strings[13]) and timestamp
    * (strings[10]) attributes of the element at strings[16]; a missing timestamp becomes "".
    * Without that element it returns frequency strings[17] and an empty timestamp.
    */
   public static Schedule getReplicationSchedule()
   {
      String xpath = ReplicationFile.strings[16];
      Element rs = (Element) document.selectSingleNode(xpath);
      
      if (BaseCollection.controlFlag != 0 || rs != null) {
         String frequency = rs.attributeValue(ReplicationFile.strings[13]);
         String timestamp = rs.attributeValue(ReplicationFile.strings[10]);
         if (BaseCollection.controlFlag == 0 && timestamp == null) {
            timestamp = "";
         }
         return new Schedule(ReplicationFile.strings[12], frequency,
               timestamp);
      }
      return new Schedule(ReplicationFile.strings[12], ReplicationFile.strings[17], "");
   }
   
   /**
    * If an element exists at strings[15], its three attributes are overwritten in place, because
    * dom4j addAttribute replaces an attribute that has the same name. Otherwise a new strings[14]
    * element is added under the node at strings[7]. Both paths save the file.
    */
   public static void setReplicateSchedule(Schedule schedule)
   {
      String xpath = ReplicationFile.strings[15];
      Element rs = (Element) document.selectSingleNode(xpath);
      Element root = rs;
      if (BaseCollection.controlFlag == 0) {
         if (rs != null) {
            rs.addAttribute(ReplicationFile.strings[11], ReplicationFile.strings[12])
                  .addAttribute(ReplicationFile.strings[13], schedule.getFrequency())
                  .addAttribute(ReplicationFile.strings[10], schedule.getTimestamp());
            write(replicationFileName);
            return;
         }
         root = (Element) document.selectSingleNode(ReplicationFile.strings[7]);
      }
      Element re = root.addElement(ReplicationFile.strings[14]);
      re.addAttribute(ReplicationFile.strings[11], ReplicationFile.strings[12])
            .addAttribute(ReplicationFile.strings[13], schedule.getFrequency())
            .addAttribute(ReplicationFile.strings[10], schedule.getTimestamp());
      write(replicationFileName);
   }
   
   /**
    * Runs load with repeated set to true and prints any failure.
    */
   public static void main(String[] args)
   {
      try
      {
         String basePath = ReplicationFile.strings[2];
         load(true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   // the string table is stored scrambled and decoded once on class load
   static {
      // Twenty-three entries fill strings[0] through strings[22], the highest index the methods
      // read.
      String[] s = new String[23];
      for (int index = 0; index < s.length; index++) {
         s[index] = unscramble("");
      }
      strings = s;
      replicationFileName = unscramble("");
      logger = LogManager.getLogger(unscramble(""));
      repeated = false;
   }

   /**
    * XORs each character with a key chosen by its position modulo 5, cycling 6, 36, 25, 120, 58;
    * position 7, for example, uses 25. XOR is its own inverse, so applying the method twice
    * restores the input. The result is interned so that equal decoded strings share one instance.
    */
   private static String unscramble(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 6;
            break;
         case 1:
            key = 36;
            break;
         case 2:
            key = 25;
            break;
         case 3:
            key = 120;
            break;
         default:
            key = 58;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
