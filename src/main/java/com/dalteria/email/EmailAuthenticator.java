/*
 * Hands the owning Emailer's username and password to the JavaMail session whenever that session
 * asks for authentication. While Emailer.sendDisabled is set, each request also raises
 * CollectionManager.flagCounter.
 */
package com.dalteria.email;

import com.dalteria.index.CollectionManager;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class EmailAuthenticator extends Authenticator
{

@Override
    protected PasswordAuthentication getPasswordAuthentication() {
            // The credentials are read through Emailer's static accessors on every call, so later
            // changes to that Emailer's fields are picked up.
            PasswordAuthentication pa = new PasswordAuthentication(Emailer.getUsername(emailer),Emailer.getPassword(emailer));
           if(Emailer.sendDisabled) {
                CollectionManager.flagCounter++;
           }
            return pa;
    }
    
     EmailAuthenticator(Emailer aThis) {
            super();
            this.emailer = aThis;
        }
     final Emailer emailer;
}
