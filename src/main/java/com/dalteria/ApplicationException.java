/*
 * A checked exception that carries an explanation string beside its message, and falls back to a
 * class-wide default message, built once in the static initializer, when none is given. While the
 * public sequence field is non-zero, each construction also increments CollectionView.reportFlag.
 */
package com.dalteria;

import com.dalteria.admin.view.CollectionView;

public class ApplicationException extends Exception {
    public static int sequence;
   
    private static final String defaultMessage;
    
    // decodes the default message
    static {
    	char[] chars = "".toCharArray();

    	for(int i = 0; i < chars.length; ++i) {
    		int key;
    		switch(i % 5) {
    		case 0:
    			key = 26;
    			break;
    		case 1:
    			key = 49;
    			break;
    		case 2:
    			key = 56;
    			break;
    		case 3:
    			key = 46;
    			break;
    		default:
    			key = 5;
    		}

    		// Each character is XORed with a key picked by its position modulo 5, so the five keys
    		// repeat in a cycle along the string.
    		chars[i] = (char)(chars[i] ^ key);
    	}

    	defaultMessage = (new String(chars)).intern();
    }
    
    public ApplicationException(String message, String explanation) {
        // Only the message is replaced when null; the explanation is stored as given and
        // getExplanation returns it unchanged, null included.
        super((message==null)?defaultMessage:message);
        this.explanation = explanation;
        if(ApplicationException.sequence != 0){
          CollectionView.reportFlag ++;
        }
    }
    public String getExplanation() {
        return explanation;
    }
    private String explanation;
}
