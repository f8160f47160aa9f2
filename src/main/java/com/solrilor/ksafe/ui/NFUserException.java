package com.solrilor.ksafe.ui;

import com.solrilor.nfast.NFException;

/**
 * Thrown out of WorldCommandCallback when the user cancels a prompt, so the operation ends quietly.
 */
public class NFUserException extends NFException
{
    public NFUserException(String message)
    {
        super(message);
    }
}
