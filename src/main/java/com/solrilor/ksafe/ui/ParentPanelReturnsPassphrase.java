/*
 * Adds to ParentPanel a passphrase and a user-abort flag that subclasses set and callers read; the
 * passphrase stays null and the flag false until they are set.
 */
package com.solrilor.ksafe.ui;

public class ParentPanelReturnsPassphrase extends ParentPanel {

    private String  passphrase  = null;
    private boolean userAbort   = false;

    protected void setUserPassphrase(String pp) {
        this.passphrase = pp;
    }

    public boolean isUserAbort( ) { return userAbort; }

    protected void  setUserAbort(boolean val) {
        userAbort = val;
    }

    public String   getUserPassphrase( ) {
        return passphrase;
    }

    ParentPanelReturnsPassphrase(ParentPanelInterface ppi) {
        super(ppi);
    }
}
