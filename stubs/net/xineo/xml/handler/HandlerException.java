// Stand-in written for this project for the net.xineo.xml.handler library, which no registry serves.
package net.xineo.xml.handler;

import org.xml.sax.SAXException;

/**
 * Thrown by a handler that cannot build its object from the document.
 */
public class HandlerException extends SAXException {

    public HandlerException(String message) {
        super(message);
    }
}
