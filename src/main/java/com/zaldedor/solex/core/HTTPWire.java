package com.zaldedor.solex.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Reads and writes HTTP messages on streams, for the <code>Recorder</code>
 * and the <code>Player</code>.
 * 
 * 
 */
final class HTTPWire {

    /**
     * Opens a connection to the server of an authority, port 80 by default.
     * 
     * @param authority "host" or "host:port"
     * @return the connected socket
     */
    static Socket connect(String authority) throws IOException {
        // Splits at the last colon, so "host:8080" connects to port 8080. A non-numeric port
        // throws NumberFormatException.
        int colon = authority.lastIndexOf(':');
        if (colon == -1)
            return new Socket(authority, 80);
        return new Socket(authority.substring(0, colon), Integer.parseInt(authority
                .substring(colon + 1)));
    }

    /**
     * Reads a line, without its end.
     * 
     * @param in the stream to read
     * @return the line, or <code>null</code> at the end of the stream
     */
    static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte becomes one char, ISO-8859-1 style. trim() then drops the CR of a CRLF ending
        // and any edge spaces.
        while (((c = in.read()) != -1) && (c != '\n'))
            line.append((char) c);
        // Null only when the stream ends before any byte. A last line without a newline is still
        // returned.
        return ((c == -1) && (line.length() == 0)) ? null : line.toString().trim();
    }

    /**
     * Reads the headers of a message into it, then its body: Content-Length
     * bytes, chunks, or a response's bytes up to the end of the stream. A body
     * read otherwise than by its Content-Length gets one instead of its
     * Transfer-Encoding.
     * 
     * @param in the stream to read, after the first line
     * @param message the message receiving the headers
     * @return the body bytes
     */
    static byte[] read(InputStream in, HTTPMessage message) throws IOException {
        readHeaders(in, message);
        String length = message.getFirstHeaderValue(HTTPHeader.NAME_CONTENT_LENGTH);
        byte[] body;
        // Transfer-Encoding is checked first, so it wins over a Content-Length.
        if (message.getFirstHeaderValue(HTTPHeader.NAME_TRANSFER_ENCODING) != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int size;
            // Each chunk size is hex with extensions after ';' dropped: "1a;x=y" reads 26 bytes.
            // The readLine after a chunk consumes its CRLF, and size 0 ends the loop.
            while ((size = Integer.parseInt(readLine(in).split(";")[0], 16)) > 0) {
                buffer.write(in.readNBytes(size));
                readLine(in);
            }
            // Trailer headers after the last chunk are added to the message like ordinary headers.
            readHeaders(in, message);
            body = buffer.toByteArray();
        } else if (length != null)
            return in.readNBytes(Integer.parseInt(length));
        else if (message instanceof HTTPRequest)
            return new byte[0];
        else
            body = in.readAllBytes();
        message.removeHeader(HTTPHeader.NAME_TRANSFER_ENCODING);
        message.addHeader(HTTPHeader.NAME_CONTENT_LENGTH, String.valueOf(body.length), true);
        return body;
    }

    /**
     * Adds the header lines up to an empty one to a message.
     */
    private static void readHeaders(InputStream in, HTTPMessage message) throws IOException {
        String line;
        while (((line = readLine(in)) != null) && (line.length() > 0)) {
            int colon = line.indexOf(':');
            message.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1)
                    .trim(), true);
        }
    }

    /**
     * Gives a header of a message a value, or removes it.
     * 
     * @param message the message
     * @param name the header name
     * @param value the value, or <code>null</code> to remove the header
     */
    static void set(HTTPMessage message, String name, String value) {
        HTTPHeader[] headers = message.getHeaders(name);
        // Exactly one header of the name is updated in place and keeps its position. Otherwise all
        // are removed and one is appended at the end.
        if ((value != null) && (headers.length == 1))
            headers[0].setData(value);
        else {
            message.removeHeader(name);
            if (value != null)
                message.addHeader(name, value, true);
        }
    }

    /**
     * Writes the first line and the active headers of a message.
     * 
     * @param out the stream to write
     * @param line the request or status line
     * @param message the message
     */
    static void writeHead(OutputStream out, String line, HTTPMessage message)
            throws IOException {
        // The head is encoded ISO-8859-1, one byte per char. The final CRLF writes the empty line
        // that ends the headers.
        out.write((line + "\r\n" + message.getHeaders().activeToString() + "\r\n")
                .getBytes("ISO-8859-1"));
    }
}
