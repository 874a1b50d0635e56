package com.zaldedor.solex.core;

/**
 * Factory containing static methods for creating instance of
 * <code>HTTPElement</code>s.
 * 
 * 
 */
public abstract class HTTPElementFactory {

    /**
     * Creates a new <code>HTTPRequest</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPRequest</code>
     */

    public static HTTPRequest newHTTPRequest(HTTPElement parent) {
        // Every factory method returns a fresh instance on each call and keeps no reference to it.
        // The parent is passed to the new element, but the element is not added to the parent's
        // children.
        return new HTTPRequest(parent);
    }

    /**
     * Creates a new <code>HTTPResponse</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPResponse</code>
     */

    public static HTTPResponse newHTTPResponse(HTTPElement parent) {
        return new HTTPResponse(parent);
    }

    /**
     * Creates a new <code>HTTPHeaderList</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPHeaderList</code>
     */
    public static HTTPHeaderList newHTTPHeaderList(HTTPElement parent) {
        // HTTPMessage uses this for its always-present header list, parented to the message.
        return new HTTPHeaderList(parent);
    }

    /**
     * Creates a new <code>HTTPHeader</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPHeader</code>
     */

    public static HTTPHeader newHTTPHeader(HTTPElement parent) {
        // HTTPHeaderList.addHeader creates headers through this, then sets name, value and active
        // flag.
        return new HTTPHeader(parent);
    }

    /**
     * Creates a new <code>URL</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>URL</code>
     */
    public static URL newURL(HTTPElement parent) {
        return new URL(parent);
    }

    /**
     * Creates a new <code>URLParameterList</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>URLParameterList</code>
     */
    public static URLParameterList newURLParameterList(HTTPElement parent) {
        return new URLParameterList(parent);
    }

    /**
     * Creates a new <code>Constants</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>Constants</code>
     */
    public static Constants newConstants(HTTPElement parent) {
        return new Constants(parent);
    }

    /**
     * Creates a new <code>AssertionList</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>AssertionList</code>
     */
    public static AssertionList newAssertionList(HTTPElement parent) {
        return new AssertionList(parent);
    }

    /**
     * Creates a new <code>URLParameter</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>URLParameter</code>
     */
    public static URLParameter newURLParameter(HTTPElement parent) {
        return new URLParameter(parent);
    }

    /**
     * Creates a new <code>HTTPMessageSimpleBody</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPMessageSimpleBody</code>
     */
    public static HTTPMessageSimpleBody newHTTPMessageSimpleBody(HTTPElement parent) {
        // HTTPMessage.setBody uses this for any non-multipart type. The multipart parser uses it
        // when a message has more parts than already exist.
        return new HTTPMessageSimpleBody(parent);
    }

    /**
     * Creates a new <code>HTTPMessageMultipartBody</code> with the given
     * parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>HTTPMessageMultipartBody</code>
     */
    public static HTTPMessageMultipartBody newHTTPMessageMultipartBody(
            HTTPElement parent) {
        // HTTPMessage.setBody chooses this only when the type starts with "multipart", in any case.
        return new HTTPMessageMultipartBody(parent);
    }

    /**
     * Creates a new <code>RuleFolder</code> with the given parent.
     * 
     * @param parent an instance of <code>HTTPElement</code>
     * @return a new <code>RuleFolder</code>
     */
    public static RuleFolder newRuleFolder(HTTPElement parent) {
        // Each HTTPHeader creates its own folder through this in its constructor.
        return new RuleFolder(parent);
    }
}
