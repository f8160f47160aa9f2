/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

/** How a module is initialised into a world. */
public class MInitialiseParams {
    private boolean remoteShares;

    public void allowRemoteShares(boolean allow) {
        remoteShares = allow;
    }

    public boolean getRemoteShares() {
        return remoteShares;
    }
}
