/*
 * Checked exception holding a message and, optionally, an underlying cause; callers must catch or
 * declare it.
 */
package com.zaldania.auth.android.json;

public class InvalidJsonDocumentException extends Exception
{
    public InvalidJsonDocumentException(String message)
    {
        super(message);
    }

    public InvalidJsonDocumentException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
