/*
 * Builds a URL object from a url element. initialize creates it through the factory from the
 * request and hands its own parameter list to the parameters child, so parsed parameters land in
 * it directly. terminate then copies the scheme, authority, path and fragment texts held by the
 * four text children. setHTTPRequest must be called before initialize, and getURL returns null
 * until initialize has run.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.URL;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

public class URLHandler extends ObjectHandlerAdapter {
    
    private SimpleNodeHandler schemeHandler;
    private SimpleNodeHandler authorityHandler;
    private SimpleNodeHandler pathHandler;
    private SimpleNodeHandler fragmentHandler;
    
    private URLParameterListHandler urlParameterListHandler;
    
    private HTTPRequest request;
    private URL url;
    
    public URLHandler() {
        super("url");
        
        schemeHandler = new SimpleNodeHandler("scheme");
        authorityHandler = new SimpleNodeHandler("authority");
        pathHandler = new SimpleNodeHandler("path");
        fragmentHandler = new SimpleNodeHandler("fragment");
        
        urlParameterListHandler = new URLParameterListHandler();
        
        addSubHandler(schemeHandler);
        addSubHandler(authorityHandler);
        addSubHandler(pathHandler);
        addSubHandler(fragmentHandler);
        addSubHandler(urlParameterListHandler);
    }

    public URL getURL() {
        return url;
    }
    
    public void setHTTPRequest(HTTPRequest request) {
        this.request = request;  
    }
    
    /**
     * Must run before the parameters child starts, since that child writes into this URL's own
     * parameter list rather than into a separate one.
     */
    public void initialize(Attributes attributes) throws HandlerException {
        url = HTTPElementFactory.newURL(request);
        urlParameterListHandler.setURLParameterList(url.getParameters());
    }
    
    /**
     * All four parts are read only at the end, so the order in which they appear inside the
     * element does not matter.
     */
    public void terminate(String body) throws HandlerException {
        url.setScheme(schemeHandler.getText());
        url.setAuthority(authorityHandler.getText());
        url.setPath(pathHandler.getText());
        url.setFragment(fragmentHandler.getText());
    }
}
