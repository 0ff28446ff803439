/*
 * Serves a stored document's bytes to the client, or redirects to it, but only when the requested
 * path is known to a collection. GET and POST both go to doGetOrPost, which reads the path and
 * collection id from request parameters, checks the path with CollectionManager, sets the content
 * type from getMimeType and a header ending in the document name, then copies the file into the
 * response. Paths starting with either of two prefixes are redirected instead of streamed. Any
 * failure is caught and the request is forwarded to another resource. Parameter names, header
 * values, type keys and mime types all come from the strings table, built once by the static
 * initializer.
 */
package com.dalteria.search;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * This servlet is used to get content of document. This will set the mime
 * type and will render the content of the file to the end user
 */
public class FileServlet extends HttpServlet {

	private static final long serialVersionUID = 1357650716730152646L;

	/**
	 * Nothing to set up here; the strings table is already filled when the class is initialized,
	 * before any instance runs.
	 */
	@Override
	public void init() throws ServletException {

	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	/**
	 * Every path either redirects, streams the file, or throws; each throw, including one from a
	 * missing parameter, ends in the catch that forwards to strings[3].
	 */
	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The encoding must be set before the first getParameter call, or parameters are
			// decoded without it.
			request.setCharacterEncoding(strings[8]);
			response.setCharacterEncoding(strings[8]);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		BufferedInputStream bin = null;
		try {
			String file = request.getParameter(strings[1]);
			String collectionId = null;
			// Prefixed paths are redirected rather than streamed, but only if the collection named
			// by the strings[7] parameter returns a non-empty uid for them; a non-numeric id
			// throws NumberFormatException and ends at the forward.
			if (file.startsWith(strings[4]) || file.startsWith(strings[2])) {
				// redirect only to a document of the given collection
				if (CollectionManager.getInstance().getCollection(Integer.parseInt(request.getParameter(strings[7]))).getDocumentUid(file).equals("")) {
					throw new Exception();
				}
				// The path is trimmed only for the redirect; the uid lookup above used it
				// untrimmed.
				response.sendRedirect(file.trim());
				return;
			} else {
				collectionId = request.getParameter(strings[7]);
			}

			if (file != null) {
				if (collectionId != null) {
					Collection collection = CollectionManager.getInstance()
							.getCollection(Integer.parseInt(collectionId));
					if (collection != null) {
						String uid = collection.getDocumentUid(file);
						String mimetype ="";
						String docname="";
						if (!uid.equals("")) {
							// The stored document type is mapped to a mime type, which stays empty
							// when the type is not listed.
							mimetype = this.getMimeType(collection
									.getDocumenttype(file));
						} else {
							throw new Exception();
						}
						// derive the attachment name from the file parameter
						if (docname.equals("") || docname == null) {
							// The last piece of the split path becomes the name; if that split
							// gives one piece, strings[0] is tried as a separator, then strings[9]
							// is the fallback name.
							if (file.split("").length > 1) {
								docname = file.split("")[file
										.split("").length - 1];
							} else {
								if (file.split(strings[0]).length > 1) {
									docname = file.split(strings[0])[file
											.split(strings[0]).length - 1];

								} else {
									docname = strings[9];
								}
							}
						}

						response.setContentType(mimetype);
						// Header name strings[5], value strings[6] followed by the derived name.
						response.addHeader(strings[5],strings[6] + docname);
						ServletOutputStream stream = null;
						BufferedOutputStream bos = null;

						stream = response.getOutputStream();
						bos = new BufferedOutputStream(stream);
						// The path is opened as given on the local file system.
						bin = new BufferedInputStream(
								new FileInputStream(file));
						int bytesRead = 0;
						byte[] buffer = new byte[1024];

						// read returns up to 1024 bytes or -1 at end, and only bytesRead bytes are
						// written, so a 2500-byte file goes out as 1024, 1024 and 452.
						while ((bytesRead = bin.read(buffer)) != -1) {
							bos.write(buffer, 0, bytesRead);
						}

						// Closing the buffered stream flushes its last bytes into the response.
						bos.close();
						bin.close();
					} else {
						throw new Exception();
					}
				} else {
					throw new Exception();
				}
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// bin is still null if the failure came before the file was opened; closeQuietly
			// ignores null.
			IOUtils.closeQuietly(bin);
			try {
				RequestDispatcher requestDispatcher = request
						.getRequestDispatcher(strings[3]);
				requestDispatcher.forward(request, response);
			} catch (ServletException ex) {
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Maps a document type to its mime type; an unknown type gives an empty
	 * string.
	 * 
	 * @param extension the document type
	 * @return the mime type
	 */
	private String getMimeType(String extension) {
		String mimetype="";
		// First matching key wins; strings[26] and strings[18] both give strings[25].
		if (extension.equals(strings[16]))
			mimetype = strings[23];
		else if (extension.equals(strings[14]))
			mimetype = strings[17];
		else if (extension.equals(strings[26]))
			mimetype = strings[25];
		else if (extension.equals(strings[24]))
			mimetype = strings[19];
		else if (extension.equals(strings[18]))
			mimetype = strings[25];
		else if (extension.equals(strings[15]))
			mimetype = strings[12];
		else if (extension.equals(strings[11]))
			mimetype = strings[22];
		else if (extension.equals(strings[21]))
			mimetype = strings[20];
		else if (extension.equals(strings[10]))
			mimetype = strings[13];
		return mimetype;

	}

/**
 * A 27-slot table filled once at class load.
 */
private static final String[] strings;static {String[] strings2=new String[27];String[] strings3=strings2;int i=0;String string="";int j=-1;
		// j names the next case to run; starting at -1 hits default, which fills slot 0, then each
		// case stores its decoded literal in slot i and sets the next slot, literal and case,
		// until case 25 fills slot 26 and leaves the loop.
		decode: while(true){int k=j;
char[]chars=string.toCharArray();
int i1=chars.length;
char[]chars2=chars;
// Each character is XORed with a key picked by position mod 5, so positions 0 to 6 use 16, 29, 8,
// 60, 87, 16, 29.
for(int j1=0;i1>j1;j1++){char c=chars2[j1];
int k1;
switch(j1%5){case 0:
k1=16;
break;
case 1:
k1=29;
break;
case 2:
k1=8;
break;
case 3:
k1=60;
break;
default:
k1=87;
}
chars2[j1]=(char)(c^k1);
}
// Interning lets equal decoded strings share one instance.
string=new String(chars2).intern();
switch(k){
case 0:
	strings3[i]=string;strings3=strings2;i=2;string="";j=1;
	break;
case 1:
	strings3[i]=string;strings3=strings2;i=3;string="";j=2;
	break;
case 2:
	strings3[i]=string;strings3=strings2;i=4;string="";j=3;
	break;
case 3:
	strings3[i]=string;strings3=strings2;i=5;string="";j=4;
	break;
case 4:
	strings3[i]=string;strings3=strings2;i=6;string="";j=5;
	break;
case 5:
	strings3[i]=string;strings3=strings2;i=7;string="";j=6;
	break;
case 6:
	strings3[i]=string;strings3=strings2;i=8;string="";j=7;
	break;
case 7:
	strings3[i]=string;strings3=strings2;i=9;string="";j=8;
	break;
case 8:
	strings3[i]=string;strings3=strings2;i=10;string="";j=9;
	break;
case 9:
	strings3[i]=string;strings3=strings2;i=11;string="";j=10;
	break;
case 10:
	strings3[i]=string;strings3=strings2;i=12;string="";j=11;
	break;
case 11:
	strings3[i]=string;strings3=strings2;i=13;string="";j=12;
	break;
case 12:
	strings3[i]=string;strings3=strings2;i=14;string="";j=13;
	break;
case 13:
	strings3[i]=string;strings3=strings2;i=15;string="";j=14;
	break;
case 14:
	strings3[i]=string;strings3=strings2;i=16;string="";j=15;
	break;
case 15:
	strings3[i]=string;strings3=strings2;i=17;string="";j=16;
	break;
case 16:
	strings3[i]=string;strings3=strings2;i=18;string="BIN";j=17;
	break;
case 17:
	strings3[i]=string;strings3=strings2;i=19;string="";j=18;
	break;
case 18:
	strings3[i]=string;strings3=strings2;i=20;string="";j=19;
	break;
case 19:
	strings3[i]=string;strings3=strings2;i=21;string="";j=20;
	break;
case 20:
	strings3[i]=string;strings3=strings2;i=22;string="";j=21;
	break;
case 21:
	strings3[i]=string;strings3=strings2;i=23;string="";j=22;
	break;
case 22:
	strings3[i]=string;strings3=strings2;i=24;string="";j=23;
	break;
case 23:
	strings3[i]=string;strings3=strings2;i=25;string="";j=24;
	break;
case 24:
	strings3[i]=string;strings3=strings2;i=26;string="";j=25;
	break;
case 25:
	strings3[i]=string;
break decode;
default:
	strings3[i]=string;strings3=strings2;i=1;string="";j=0;
}
}
// The static field is set only after every slot is filled.
strings=strings2;
}
}
