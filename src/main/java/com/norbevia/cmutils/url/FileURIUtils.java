/*
 * Turns a file-scheme URI string into a filesystem path string. Null or empty input gives null,
 * and any other scheme raises IllegalArgumentException. On Windows, a URI with an authority
 * becomes a UNC-style path, and the leading slash is dropped from a plain path. Elsewhere the
 * decoded URI path is returned as is.
 */
package com.norbevia.cmutils.url;

import com.norbevia.cmutils.system.SystemUtils;

import java.net.URI;

public class FileURIUtils {
    /**File scheme name*/
    private static final String FILE_SCHEME = "file";
    /**Prefix prepended to the UNC hostname*/
    private static final String UNC_PREFIX = "\\\\";
    
    /**
     * Returns the path extracted from the supplied <code>uri</code> String parameter.
     * <code>uri</code> parameter is expected to represent an URI with 'file' scheme.
     * Otherwise an exception is thrown. 
     * @param uri 
     * @return a string path extracted from supplied URI. Returns null if <code>uri</code> is null or an empty String.
     */
    public static String getPathFromURI(final String uri) {
        //explicitly check for 'null' before calling isEmpty() on uri
        if (null != uri && !uri.isEmpty()) {
            return extractPathFromURI(uri);
        }
        return null;
    }
    
    private static String extractPathFromURI(String uriString) {
        // URI.create throws IllegalArgumentException for syntactically invalid input, before the
        // scheme is ever checked.
        final URI uri = URI.create(uriString);
        // The scheme comparison ignores case, so an upper-case FILE scheme is accepted.
        if (!FILE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
                throw new IllegalArgumentException(new StringBuilder().append("Invalid URI scheme : '")
                    .append(uri.getScheme()).append("'. URI scheme '").append(FILE_SCHEME).append("' is expected.").toString());
        }
        final StringBuilder path = new StringBuilder();
        // getPath returns the percent-decoded path, so an encoded space comes back as a real
        // space.
        String uriPath = uri.getPath();
        if (SystemUtils.isRunningWindows()) {
            String authority = uri.getAuthority();
            // Example: authority host with path /share/a.txt gives \\host/share/a.txt. No
            // authority with path /C:/dir/a.txt gives C:/dir/a.txt.
            if (authority != null) {
                // Prepend UNC prefix
                path.append(UNC_PREFIX + authority);
            } else if (uriPath.startsWith("/")) {
                // Remove first slash character
                uriPath = uriPath.substring(1);
            }
        }
        path.append(uriPath);
        return path.toString();
    }   

}
