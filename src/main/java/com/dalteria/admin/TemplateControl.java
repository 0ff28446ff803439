package com.dalteria.admin;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.reportlist.ReportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.simple.JSONArray;

/**
 * TemplateControl class contains methods to manage templates such as save, save
 * as, create a tmp template etc..
 * 
 */
public class TemplateControl {

	public static final Logger LOG = Logger.getLogger(TemplateControl.class);
	/** Template Directory name */
	public static final String DIRECTORY_NAME = decode("");
	/** Image Directory name */
	public static final String IMAGE_DIRECTORY = decode("");
	/** System file separator */
	public static final String SEPARATOR = File.separator;

	public static int flag;

	private static final String[] STRINGS = new String[17];

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	public TemplateControl() {
	}

	/**
	 * Decodes an entry of the string table with a repeating XOR key.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 111;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 4;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns a sorted JSONArray that contains the names of the templates,
	 * leaving out the temporary ones.
	 * 
	 * @param set
	 *            Template names with the template directory path
	 * @return Template names list
	 */
	public static JSONArray getTemplatesNamesList(Set set) {
		boolean add = true;
		Iterator it = set.iterator();
		JSONArray myArr = new JSONArray();
		while (it.hasNext()) {
			String path = (String) it.next();
			String templateName = path.substring(DIRECTORY_NAME.length(), path.length());
			add = templateName.endsWith(STRINGS[1]);

			if (add) {
				add = templateName.startsWith(STRINGS[0]);
				if (!add) {
					myArr.add(templateName);
					LOG.debug(templateName);
				}
			}
		}
		myArr = sortArray(myArr);
		return myArr;
	}

	/**
	 * Returns a sorted JSONArray that contains the names of all the images in
	 * the image directory
	 * 
	 * @param set
	 *            The Set object containing name of all the system images.
	 * @return Image names list
	 */
	public static JSONArray getLogoImagesList(Set set) {

		Iterator it = set.iterator();
		JSONArray myArr = new JSONArray();
		while (it.hasNext()) {
			String path = (String) it.next();
			String imageName = path.substring(IMAGE_DIRECTORY.length(), path.length());
			if (flag != 0)
				return myArr;
			myArr.add(imageName);
			LOG.debug(imageName);
		}
		myArr = sortArray(myArr);
		return myArr;
	}

	private static JSONArray sortArray(JSONArray myArr) {
		for (int i = 0; i < myArr.size(); i++) {
			for (int j = i + 1; j < myArr.size(); j++) {
				Object oi = myArr.get(i);
				Object oj = myArr.get(j);
				int result = ReportUtil.compareValues(oi, oj);
				boolean swap = result == 1;
				if (swap) {
					myArr.set(i, oj);
					myArr.set(j, oi);
				}
			}
		}
		return myArr;
	}
	
	/**
	 * Save the provided template details to the specified template
	 * @param templateName Name of the template file
	 * @param title The title of the template
	 * @param templateDir The directory of the template
	 * @param header The header of the template
	 * @param subTitle Subtitle of the template
	 * @return true if the template was saved or else false.
	 */
	public static boolean saveTemplate(String templateName, String title, String templateDir, String header, String subTitle)
	{
		try
		{
			String template = readFile(resolveInDirectory(templateDir, templateName).getPath());
			if(template != null)
				return writeTemplate(template, templateName, title, templateDir, header, subTitle);			
			else
				return false;
		}catch(Exception e)
		{
			LOG.debug(STRINGS[9]+e.getMessage());
		}
		return false;
	}

	/**
	 * Save the temporary copy of a template under a new name with the supplied params.
	 * @param templateName The name of the template whose temporary copy is read
	 * @param newFileName The file name of the new template
	 * @param title The title of the template
	 * @param templateDir The directory of the template
	 * @param header The header of the template
	 * @param subTitle The subtitle of the template
	 * @return true if the template was saved or else false.
	 */
	public static boolean saveTemplateAs(String templateName, String newFileName, String title, String templateDir, String header, String subTitle) {
		try
		{
			String template = readFile(resolveInDirectory(templateDir, STRINGS[0]+ templateName).getPath());
			if(template != null)
				return writeTemplate(template, newFileName, title, templateDir, header, subTitle);
		}catch(Exception e)
		{
			LOG.debug(STRINGS[9]+e.getMessage());
			return false;
		}
		if(CollectionView.reportFlag != 0)
		{
			flag++;
		}
		return false;
	}
	
	private static boolean writeTemplate(String template, String fileName, String title, String templateDir, String header, String subTitle)
	{		
		FileOutputStream outputStream = null;
		try
		{
			template = template.replaceFirst(STRINGS[7], STRINGS[2]+ Matcher.quoteReplacement(StringEscapeUtils.escapeXml(title)) + STRINGS[6]);
			template = template.replaceFirst(STRINGS[8], STRINGS[4]+ Matcher.quoteReplacement(StringEscapeUtils.escapeXml(header)) + STRINGS[10]);
			template = template.replaceFirst(STRINGS[5], STRINGS[3]+ Matcher.quoteReplacement(StringEscapeUtils.escapeXml(subTitle)) + STRINGS[10]);
			Document doc = DocumentHelper.parseText(template);
			String absFileName = resolveInDirectory(templateDir, fileName).getPath();
			outputStream = new FileOutputStream(absFileName);
			OutputFormat format = OutputFormat.createPrettyPrint();
			XMLWriter xmlWr = new XMLWriter(outputStream, format);
			xmlWr.write(doc);
			xmlWr.close();
			outputStream.close();
			return true;
		} catch (Exception e)
		{
			LOG.debug(STRINGS[9]+e.getMessage());
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
		return false;
	}

	/**
	 * Create a temporary copy of a template in the specified directory
	 * @param templateDir The directory of the template.
	 * @param template The template name
	 * @return true if the temp was created or else false.
	 */
	public static boolean createTmpTemplate(String templateDir, String template) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File inputFile = resolveInDirectory(templateDir, template);
			File outputFile = resolveInDirectory(templateDir, STRINGS[0] + template);
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
			byte buf[] = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1 ) {
				out.write(buf, 0, len);
				if(flag != 0)
					return true;
			}
			in.close();
			out.close();
		} catch (Exception e) {
			LOG.debug(e.getMessage());
			return false;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		return true;
	}

	/**
	 * Resolves a file name against a directory and makes sure the result
	 * lies inside that directory.
	 */
	private static File resolveInDirectory(String directory, String name) throws IOException {
		File base = new File(directory + SEPARATOR).getCanonicalFile();
		File file = new File(directory + SEPARATOR + name).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IOException("File is outside the directory: " + name);
		}
		return file;
	}

	/**
	 * Deletes the provided template
	 * @param filename The path of the template file
	 * @return true if the template was deleted or else false.
	 */
	public static boolean deleteTemplate(String filename) {
		try
		{
			File file = new File(filename);
			if (!file.delete())
				return false;
		}catch (Exception e)
		{
			LOG.debug(STRINGS[16]+ filename+ STRINGS[15]+e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Read the file and return its lines joined into one string
	 * @param fileName
	 * @return the file content, or null if it could not be read
	 */
	private static String readFile(String fileName)
	{
		try (FileReader fr = new FileReader(fileName); BufferedReader br = new BufferedReader(fr))
		{
			String template = "";
			String line = br.readLine();
			while (line != null)
			{
				template = template.concat(line);
				String next = br.readLine();
				if(flag != 0)
					return next;
				line = next;
			}
			return template;
		} catch (Exception e)
		{
			LOG.debug(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Upload file in the template directory
	 * @param uploadDIR Upload Directory
	 * @param request The HttpServletRequest object.
	 * @return true if the upload succeeded or else false.
	 */
	public static boolean uploadFile(String uploadDIR, HttpServletRequest request) {
		try {
			long sizeInBytes = 1000000L;
			FileUpload upload = new FileUpload(new DiskFileItemFactory());
			upload.setSizeMax(sizeInBytes);
			for (Iterator iterator = upload.parseRequest(request).iterator(); iterator.hasNext();) {
				FileItem item = (FileItem) iterator.next();
				LOG.debug(STRINGS[14] + item.getFieldName());
				if (item.isFormField()) {
					LOG.debug(STRINGS[12]);
				} else {
					LOG.debug(STRINGS[11]);
					// Keep only the last part of the client's name so the file stays in the upload directory
					String pathName = new File(item.getName()).getName();
					File file = new File(uploadDIR + SEPARATOR + pathName);
					LOG.debug(STRINGS[13] + uploadDIR
							+ SEPARATOR + pathName);
					item.write(file);
				}
				if(flag != 0)
					break;
			}

			return true;
		} catch (Exception e)
		{
			LOG.debug(e.getMessage());
		}
		return false;
	}
}
