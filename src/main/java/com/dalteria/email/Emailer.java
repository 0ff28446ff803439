/*
 * Sends one message built from the public to, subject and body fields, using credentials and
 * properties read from a JSON file under the application base path. It then deletes from a search
 * index every document whose term field equals percolatorname. Run as a thread, it sends unless
 * sendDisabled is set, and deletes when sending succeeds or is disabled. The constructor must have
 * loaded props before send, and EmailAuthenticator reads the credentials through the static
 * accessors.
 */
package com.dalteria.email;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;

public class Emailer extends Thread 
{
    
        public String percolatorname ="";
	private String username = "";
	private String password = "";
	public String to = "";
	private String fromAddress ="";
	public String subject = "";
	public String body = "";

	public Properties props;	
        public static boolean sendDisabled = false;

	/**
	 * Reads the file and copies the credentials, sender address and four connection properties
	 * from its top-level members. An IOException is only printed, which leaves props null and the
	 * credentials at their initial values.
	 */
	public Emailer() {
		try {
                    String mailpropstr = "";
                    // body still holds its initializer literal at this point, and equal string
                    // literals are one interned object. So every Emailer under construction locks
                    // the same object, and the file reads run one at a time.
                    synchronized(this.body)
                    {
                        mailpropstr = FileUtils.readFileToString(new File(CollectionManager.getRealBasePath()+File.separator+strings[8]+File.separator+strings[13]));
                    }
                    JsonParser jsonParser = new JsonParser();
                    // The cast requires the root to be a JSON object. Any other shape throws
                    // ClassCastException, which the IOException handler does not catch.
                    JsonObject objJson = (JsonObject)jsonParser.parse(mailpropstr);
                    // toString on a Gson string element includes the surrounding quotes, which
                    // jsonquotetrimmer strips. If a member is missing, get returns null and this
                    // call throws NullPointerException.
                    username = jsonquotetrimmer(objJson.get(strings[11]).toString());
                    password = jsonquotetrimmer(objJson.get(strings[7]).toString());
                    fromAddress = jsonquotetrimmer(objJson.get(strings[6]).toString());
                    Properties p = new Properties();
                    p.put(strings[10], jsonquotetrimmer(objJson.get(strings[10]).toString()));
                    p.put(strings[9], jsonquotetrimmer(objJson.get(strings[9]).toString()));
                    p.put(strings[12], jsonquotetrimmer(objJson.get(strings[12]).toString()));
                    p.put(strings[14], jsonquotetrimmer(objJson.get(strings[14]).toString()));
                    props = p;
		} catch (IOException e) {
                    e.printStackTrace();
		}
		
	}
	/**
	 * Drops the first and last character, so "\"abc\"" becomes abc. Escape sequences inside are
	 * kept as written, and an input shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String jsonquotetrimmer(String value) {
		return value.substring(1, value.length()-1);
	}

	/**
	 * Returns true only after Transport.send completes. Any exception, such as a malformed
	 * address, is printed and turned into false.
	 */
	public boolean send() {

		try {
                    Session session = Session.getInstance(props, new EmailAuthenticator(this));
                    /**
                     * Default MimeMessage Object
                     */
                    Message message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(fromAddress));
                    // Strict mode is off, and the to field may hold a comma-separated list of
                    // recipients.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
                    message.setSubject(subject);
                    message.setContent(body, strings[0]);
                    message.setHeader(strings[2], strings[3]);
                    message.setSentDate(new Date());
                    Transport.send(message);
                    System.out.println(strings[1]);
                    return true;
		} catch (Exception e) {
                    e.printStackTrace();
		}
		return false;
	}	

	@Override
     public void run() {
            // Because of the short circuit, send is never called while sending is disabled, yet
            // the index entries are still deleted. Otherwise they are deleted only after a
            // successful send, so a failed send leaves them in place.
            if(Emailer.sendDisabled || send())
            {  
                deleteByPercolatorName();
            }
	}
        
        private void deleteByPercolatorName()
        {
            // actionGet blocks this thread until the delete-by-query finishes, and throws if it
            // fails.
            Client client = CollectionManager.getInstance().getNode().client();
            TermQueryBuilder qb = QueryBuilders.termQuery(strings[5],this.percolatorname);
            client.prepareDeleteByQuery(new String[]{strings[4]}).setQuery(qb).execute().actionGet();            
        }


    /**
     * @return the username
     */
    static String getUsername(Emailer aThis) {
        // These package-private static accessors let EmailAuthenticator, which is in the same
        // package, read the private credential fields.
        return aThis.username;
    }

    /**
     * @return the password
     */
    static String getPassword(Emailer aThis) {
        return aThis.password;
    }
    /**
     * Fifteen entries used above as file path parts, JSON member names, property keys, the content
     * type, a header name and value, the printed success text, and the index and field names.
     */
    private static final String strings[];
    
    static{
            String encoded[] = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
            };
            String strs[] = new String[15];
            // Each entry is XOR-decoded with a rotating five-value key
            for (int index = 0; index < encoded.length; index++) {
                // Each character is XORed with a value chosen by its position modulo 5, the same
                // scheme as the other tables but with a different set of values.
                char[] chars = encoded[index].toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int key;
                    switch (j % 5) {
                    case 0: key = 112; break;
                    case 1: key = 105; break;
                    case 2: key = 126; break;
                    case 3: key = 107; break;
                    default: key = 82; break;
                    }
                    chars[j] = (char) (chars[j] ^ key);
                }
                strs[index] = new String(chars).intern();
            }
            strings = strs;
    }
}
