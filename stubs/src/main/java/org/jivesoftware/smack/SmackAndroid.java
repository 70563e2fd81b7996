// Stand-in for aSmack's SmackAndroid, because the served Smack 3.2.1 jars lack it.
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Smack 3.2.1 as served needs no Android set-up, so init does nothing.
 */
public class SmackAndroid {

	public static void init(Context context) {
	}
}
