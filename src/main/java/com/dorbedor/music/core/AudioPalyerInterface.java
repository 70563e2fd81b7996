/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.dorbedor.music.core;

public interface AudioPalyerInterface {
}
