// Stand-in written for this project for the net.xineo.xml.handler library, which no registry serves.
package net.xineo.xml.handler;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * An <code>ObjectHandler</code> that keeps its sub-handlers by element name and does nothing on
 * the events.
 */
public class ObjectHandlerAdapter implements ObjectHandler {

    private String name;
    private HashMap subHandlers = new HashMap();

    public ObjectHandlerAdapter(String name) {
        this.name = name;
    }

    /**
     * Registers the handler of the child elements of its name.
     */
    public void addSubHandler(ObjectHandler handler) {
        subHandlers.put(handler.getName(), handler);
    }

    public String getName() {
        return name;
    }

    public ObjectHandler getSubHandler(String name) {
        return (ObjectHandler) subHandlers.get(name);
    }

    public void initialize(Attributes attributes) throws HandlerException {
    }

    public void terminate(String body) throws HandlerException {
    }

    public void subHandlerTerminated(ObjectHandler handler) throws HandlerException {
    }
}
