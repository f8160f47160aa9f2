/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_Word;

/** How an operation asks the user for cards and passphrases; the program hands its own in. */
public interface CmdCallBack3 {
    /** A phase that asks for cards starts; partialTag names the card set being written, if any. */
    void startCallBack(CardSet cardSet, M_Word partialTag);

    /** Returns once the user has put card done+1 of k (type admin, oper or fips) in the slot. */
    Slot reqCardCallBack(String type, String action, int done, int k, Slot slot) throws NFException;

    /** "create" asks for a new passphrase, "load" for the one the card has. */
    String reqPPCallBack(String reason) throws NFException;

    /** A wrong card or passphrase: false means ask again, true means give up. */
    boolean errorCallBack(String component, String code, String message);
}
