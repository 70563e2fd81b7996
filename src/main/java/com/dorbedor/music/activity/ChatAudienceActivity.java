/*
 * Declares an activity class that is still empty.
 */
package com.dorbedor.music.activity;

public class ChatAudienceActivity {

}
