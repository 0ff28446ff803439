/*
 * Handles license status queries and license uploads for GET and POST alike, publishing the
 * results as session attributes. Each request asks the LicenseManager singleton for a check
 * result, compares the build date with the subscription expiry, and stores the signature. The
 * parameter read at strings[28] picks what happens next: one action writes the signature straight
 * to the response, any other non-empty action stops there, and an empty action also stores feature
 * values, the API key and the host address. Every key and message comes from the strings table,
 * which the static initializer fills when the class loads.
 */
package com.dalteria.admin;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.util.Helper;
import com.normenix.license.License;
import com.normenix.license.LicenseManager;
import com.normenix.license.LicenseNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

@SuppressWarnings("unused")
public class LicenseServlet extends HttpServlet {

  private static final String[] strings = new String[36];
// Decodes the XOR-obfuscated message strings, one entry per pass.
static {
 // The switch runs on k before incrementing it, and k starts at -1, so the first pass stores index
 // 0 and the default branch then sets i=1 and k=0. Cases 0 to 33 then step i through 2 to 35, and
 // case 34 ends the loop, so each of the 36 slots is written exactly once.
 String[] s = strings;
 int[] key = {11, 16, 119, 86, 66};
 int i = 0;
 String v = "";
 int k = -1;
 while (true) {
  char[] vc = v.toCharArray();
  // Each character is combined with the key entry at its position modulo 5, so the five-element
  // key repeats along longer values.
  for (int j = 0; j < vc.length; j++) {
   vc[j] ^= (char) key[j % 5];
  }
  s[i]=(new String(vc)).intern();
  switch(k++) {
   case 0:i=2;v="";continue;
   case 1:i=3;v="";continue;
   case 2:i=4;v="";continue;
   case 3:i=5;v="";continue;
   case 4:i=6;v="";continue;
   case 5:i=7;v="";continue;
   case 6:i=8;v="";continue;
   case 7:i=9;v="";continue;
   case 8:i=10;v="";continue;
   case 9:i=11;v="";continue;
   case 10:i=12;v="";continue;
   case 11:i=13;v="";continue;
   case 12:i=14;v="";continue;
   case 13:i=15;v="";continue;
   case 14:i=16;v="";continue;
   case 15:i=17;v="";continue;
   case 16:i=18;v="";continue;
   case 17:i=19;v="";continue;
   case 18:i=20;v="";continue;
   case 19:i=21;v="";continue;
   case 20:i=22;v="";continue;
   case 21:i=23;v="";continue;
   case 22:i=24;v="";continue;
   case 23:i=25;v="";continue;
   case 24:i=26;v="";continue;
   case 25:i=27;v="";continue;
   case 26:i=28;v="";continue;
   case 27:i=29;v="";continue;
   case 28:i=30;v="";continue;
   case 29:i=31;v="";continue;
   case 30:i=32;v="";continue;
   case 31:i=33;v="";continue;
   case 32:i=34;v="";continue;
   case 33:i=35;v="";continue;
   case 34:break;
   default:i=1;v="";k=0;continue;
  }
  break;
 }
}

	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {		
		doGetOrPost(request,response);
	}
		
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) {		
		doGetOrPost(request,response);
	}

	/**
	 * All outcomes go into session attributes rather than return values. The only direct response
	 * body is the signature action, and any exception other than LicenseNotFoundException is
	 * printed and leaves the session partly updated.
	 */
	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setCharacterEncoding(strings[25]);
			response.setCharacterEncoding(strings[25]);
		} catch (UnsupportedEncodingException e1) {
		
			e1.printStackTrace();
		}
		boolean readonly = false;
		HttpSession session = request.getSession(true);
		try {
			// Clears the upload outcome first, so a result from an earlier request does not
			// persist after a request with no upload.
			session.removeAttribute(strings[4]);
			LicenseManager manager = LicenseManager.getInstance();
			ServletContext context = getServletContext();
			readonly = Helper.isReadOnly(context);
			String action = request.getParameter(strings[28]);
			if (action==null) action="";
			if (action.equals(strings[30])) {
				uploadLicense(request,response);
				// uploadLicense pointed License.instream at the uploaded stream, so the stream is
				// reset to a context resource before loadLicense runs for the status check below.
				License.instream = context.getResourceAsStream(strings[29]);
				manager.loadLicense();
				action = "";
			}
			int status = manager.checkLicense(readonly);
			session.setAttribute(strings[27],status+"");
			Date current = Helper.getBuildDate();
			Date expiryDate = manager.getSubscriptionExpiry();
			String cap;
			// Stores "100" while the build date is before the subscription expiry and "101"
			// otherwise, for example on or after that date.
			if (current.before(expiryDate))
				cap = 100+"";
			else
				cap = 100+1+"";
			session.setAttribute(strings[11],cap);									
			String sign = manager.getSignature();

			session.setAttribute(strings[32],sign);
			if (action.equals(strings[20])) {
				response.setContentType(strings[22]);
				response.addHeader(strings[32],sign);
				PrintWriter writer = response.getWriter();
				writer.println(strings[12]);
				writer.println(strings[19]);
				writer.println(sign);
				writer.println(strings[26]);				
				return;
			}
			// Unrecognised actions end here, after the status, cap and signature attributes are
			// set but before the feature attributes.
			if (!action.equals("")) {
				return;
			}
			String version = manager.getFeature(strings[10]);
			session.setAttribute(strings[10],version);
			String modules = manager.getFeature(strings[8]);
			session.setAttribute(strings[8],modules);
			String edition = manager.getFeature(strings[3]);
			session.setAttribute(strings[3],edition);
			String buildversion = Helper.getVersion();
			session.setAttribute(strings[13],buildversion);	
			String type = manager.getFeature(strings[23]);
			if(type==null){
				type="";
			}
			session.setAttribute(strings[23],type);
			session.setAttribute(strings[33],ConfigFile.getApiKey());
			String emailalert = manager.getFeature(strings[16]);
			if(emailalert!=null){
				session.setAttribute(strings[16],emailalert);
			}
			
			String hostname = InetAddress.getLocalHost().getHostAddress();
			if(hostname!=null){
				session.setAttribute(strings[31],hostname);
			}
			if(type.equals(strings[18])){
				String daysLeft = manager.daysLeft()+"";
				session.setAttribute(strings[24],daysLeft);
			}
			// The formatted expiry is stored only when both the edition and the type match their
			// expected values, using a pattern from the table and the default locale.
			if (edition.equals(strings[15])) {
				if(type.equals(strings[21])){
					Date subscriptionDate = manager.getSubscriptionExpiry();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strings[17]);
					String output = simpleDateFormat.format(subscriptionDate);
					session.setAttribute(strings[14], output);
				}
				
			}			
		} catch (LicenseNotFoundException lex) {
			session.setAttribute(strings[27],strings[1]);
		} catch (Exception e) {			
			e.printStackTrace();			
		} 
	}
	
	/**
	 * Always returns 0 and the caller ignores it, so the outcome is read only from the session
	 * attribute at strings[4]. Only file parts whose field name matches strings[5] are processed,
	 * and with several such parts the last one's attribute wins.
	 */
	private int uploadLicense(HttpServletRequest req, HttpServletResponse res) {
		HttpSession session = req.getSession(true);
		int licenseStatus = 0;
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Limiting the total request to 1024 bytes makes parseRequest throw
			// FileUploadException for larger uploads, which records strings[0].
			factory.setSizeThreshold(1*1024);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(1*1024);
			List items = upload.parseRequest(req);
			Iterator itr = items.iterator();
			while (itr.hasNext()) {
				FileItem item = (FileItem) itr.next();
				if (item.isFormField()) {
					//Do nothing
				} 
				else {
					String name = item.getFieldName();
					if (!name.equals(strings[5])) {
						continue;
					}
					boolean isinmemory = false;
					License.instream = item.getInputStream();
					LicenseManager manager = LicenseManager.getInstance();					
					try{
						manager.loadLicense();
						licenseStatus = manager.checkLicense(false);						
					}catch(Exception e){
						//Invalid License
						licenseStatus = 100+1;
					}

					// A status of 100 alone is not enough: the date from parseDate must also come
					// before the license expiry, otherwise the status becomes 102. A load failure
					// has already set it to 101.
					if(licenseStatus == 100){
							// parseDate returns null when its pattern fails to parse, so before()
							// then throws and the generic catch records strings[0].
							Date current = parseDate();
							Date expiryDate = manager.getSubscriptionExpiry();
							if (current.before(expiryDate)){
								String exitingLicense = CollectionManager.getRealBasePath() + File.separator + strings[2];
								File file = new File(exitingLicense);
								String newLicense = CollectionManager.getRealBasePath() + File.separator + strings[9];
								File newfile = new File(newLicense);
							    // The current file is moved to the name at strings[2] before the
							    // upload is written under the name at strings[9].
							    newfile.renameTo(file);
								item.write(new File(newLicense));
								String datamode = manager.getFeature(strings[8]);
								int numcollections = 0;
								if(datamode.equals(strings[7])){
									numcollections = 2147483637;
								}else{
									// A value that is neither the marker at strings[7] nor numeric
									// throws NumberFormatException after the file has been
									// written. The generic catch then records strings[0] and the
									// edition is not updated.
									numcollections = Integer.parseInt(datamode);
								}
								String edition = manager.getFeature(strings[3]);
								CollectionManager.setEdition(edition);
								session.setAttribute(strings[4],strings[6]);
								// Skips the generic status write below, so a successful upload
								// leaves strings[6] as the recorded outcome.
								continue;
							}else{
								licenseStatus = 100+1+1;
							}
					}
					session.setAttribute(strings[4],licenseStatus+"");
				}
			}
		} catch (FileUploadException fex) {
			session.setAttribute(strings[4],strings[0]);
			fex.printStackTrace();
			
		} catch (IOException ioex) {
			session.setAttribute(strings[4],strings[0]);
			ioex.printStackTrace();
		}catch(LicenseNotFoundException lex){
			session.setAttribute(strings[4],strings[1]);
			lex.printStackTrace();
		}catch(Exception ex){
			session.setAttribute(strings[4],strings[0]);
			ex.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Parses a fixed date string with a fixed pattern, both from the table, and returns null if
	 * parsing fails.
	 */
	private Date parseDate(){
		 SimpleDateFormat sdf = null;
		 Date exps = null;
		  try
		  {
			 String dateString=strings[34];
		     String format=strings[35];
		     sdf = new SimpleDateFormat(format);
			 exps = (java.util.Date)sdf.parse(dateString);
		  }
		  catch (ParseException ex)
		  {
			
		  }
		return exps;
	}

}
