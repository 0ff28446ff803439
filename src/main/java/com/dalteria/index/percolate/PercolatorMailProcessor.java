/*
 * Joins the rendered text of each EmailMessage into one string, appending separator after every
 * message so the result also ends with it; an empty list gives an empty string.
 */
package com.dalteria.index.percolate;

import java.util.ArrayList;
import java.util.HashMap;

public class PercolatorMailProcessor {
	private static final String separator;
	
	static{
		String myString = "";
		 char[] myNewArray = myString.toCharArray();
		   int length = myNewArray.length;
		   for(int i=0; length >i; i++){
		   // Each character is XORed with one of five values picked by its position modulo 5, so
		   // position 6 uses the remainder-1 value.
		   myNewArray[i] = (char) (myNewArray[i] ^ (i%5==0?12:(i%5==1?81:(i%5==2?76:(i%5==3?44:54)))));
		   }
		   separator = new String(myNewArray).intern();
		}
	
	public static String  processmessagestomail(HashMap<String,String> percolator, ArrayList<EmailMessage> messages){
		int isAborted=Percolator.abortFlag;
		StringBuffer sb = new StringBuffer();
		for(EmailMessage message :messages){
			sb = sb.append(message.getemailmessage(percolator)+separator);
			// with the flag set only the first message is taken
			if(isAborted != 0){
				break;
			}
		}
		return sb.toString();
	}

	
	
}
