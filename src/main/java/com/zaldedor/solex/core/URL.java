package com.zaldedor.solex.core;

import java.util.StringTokenizer;

/**
 * The URL of an <code>HTTPRequest</code>: scheme, authority, path, the
 * parameters of its query and fragment.
 * 
 * 
 */
public class URL extends AbstractHTTPElement {

    private String scheme;

    private String authority;

    private String path;

    private String fragment;

    /**
     * The parameters of the query. Never null.
     */
    private URLParameterList parameters;

    public URL(HTTPElement parent) {
        super(parent);
        this.parameters = HTTPElementFactory.newURLParameterList(this);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Reads a request URI, either absolute ("http://host:port/path?query#f")
     * or a path alone ("/path?query"), and adds its query's parameters.
     * 
     * @param uri the request URI
     */
    public void parse(String uri) {
        // The fragment is cut first, so a '?' or '/' inside it is not taken for the query or path.
        int index = uri.indexOf('#');
        if (index != -1) {
            fragment = uri.substring(index + 1);
            uri = uri.substring(0, index);
        }
        index = uri.indexOf("://");
        if (index != -1) {
            scheme = uri.substring(0, index);
            uri = uri.substring(index + 3);
            index = uri.length();
            if (uri.indexOf('/') != -1)
                index = uri.indexOf('/');
            if ((uri.indexOf('?') != -1) && (uri.indexOf('?') < index))
                index = uri.indexOf('?');
            authority = uri.substring(0, index);
            uri = uri.substring(index);
        }
        // A URI without "://" leaves scheme and authority as they were, null on a new URL.
        index = uri.indexOf('?');
        path = (index == -1) ? uri : uri.substring(0, index);
        if (index != -1) {
            // StringTokenizer skips empty pieces, so "a=1&&b" gives two parameters. Names and
            // values are stored without percent-decoding.
            StringTokenizer tokens = new StringTokenizer(uri.substring(index + 1), "&");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                URLParameter parameter = HTTPElementFactory.newURLParameter(parameters);
                int equal = token.indexOf('=');
                parameter.setName((equal == -1) ? token : token.substring(0, equal));
                // "b" gets null data while "b=" gets an empty string.
                parameter.setData((equal == -1) ? null : token.substring(equal + 1));
                parameters.add(parameter);
            }
        }
    }

    /**
     * Returns the path followed by the query of the active parameters, as
     * sent in a request line to a server.
     * 
     * @return the path and query
     */
    public String getFile() {
        String query = parameters.toString();
        // An empty or unset path is sent as "/".
        String file = (path == null || path.length() == 0) ? "/" : path;
        return (query.length() == 0) ? file : file + "?" + query;
    }

    /**
     * Returns the whole URI, with the active parameters only.
     * 
     * @return the URI
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        // Without an authority the URI stays relative: path, query and fragment only.
        if ((authority != null) && (authority.length() > 0))
            result.append(scheme).append("://").append(authority);
        result.append(getFile());
        if ((fragment != null) && (fragment.length() > 0))
            result.append('#').append(fragment);
        return result.toString();
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the parameters of the query.
     * 
     * @return the parameters of the query
     */
    public URLParameterList getParameters() {
        return parameters;
    }
}
