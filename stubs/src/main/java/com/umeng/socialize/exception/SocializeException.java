// Stand-in for the Umeng social SDK's SocializeException, because the Umeng SDKs are not served.
package com.umeng.socialize.exception;

/**
 * A failed sign-in; the stand-in never fails, so it never makes one.
 */
public class SocializeException extends RuntimeException {
}
