/*
 * Static holder for the YouTube API key; the private constructor blocks instantiation.
 */
package com.cylatix.youtube;

public class YouTubeConfig {
	private YouTubeConfig(){}
	
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

}
