// Stand-in written for this project for the net.xineo.xml.handler library, which no registry serves.
package net.xineo.xml.handler;

import org.xml.sax.Attributes;

/**
 * Builds an object from the elements of one name: it is told of each element's start and end and
 * of the end of each child element handled by one of its sub-handlers.
 */
public interface ObjectHandler {

    /**
     * Returns the name of the elements handled.
     */
    public String getName();

    /**
     * Returns the sub-handler of the child elements of a name, or <code>null</code>.
     */
    public ObjectHandler getSubHandler(String name);

    /**
     * Called at the start of an element, with its attributes.
     */
    public void initialize(Attributes attributes) throws HandlerException;

    /**
     * Called at the end of an element, with its text.
     */
    public void terminate(String body) throws HandlerException;

    /**
     * Called after the terminate of a sub-handler, for each child element.
     */
    public void subHandlerTerminated(ObjectHandler handler) throws HandlerException;
}
