package com.dalteria.email;

import com.dalteria.index.CollectionManager;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class EmailAuthenticator extends Authenticator
{

@Override
    protected PasswordAuthentication getPasswordAuthentication() {
        boolean exceptnl = Emailer.sendDisabled;
            PasswordAuthentication pa = new PasswordAuthentication(Emailer.getUsername(emailer),Emailer.getPassword(emailer));
           if(exceptnl) {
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
