// Stand-in for the old LibVLC API's LibVlcException, because that API is not served.
package org.videolan.libvlc;

/**
 * Thrown when a LibVLC instance cannot be made.
 */
public class LibVlcException extends Exception {
}
