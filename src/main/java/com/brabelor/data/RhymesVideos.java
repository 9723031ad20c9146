/*
 * One rhyme video entry: name and URL are public fields with accessors, while the path is private
 * and set or read only through its accessors.
 */
package com.brabelor.data;

public class RhymesVideos {
	
	private String RhymePath;
	
	public String RhymeName;
	public String RhymeUrl;

	public String getRhymeName() {
		return RhymeName;
	}

	public String getRhymePath() {
		return RhymePath;
	}

	public String getRhymeUrl() {
		return RhymeUrl;
	}

	public void setRhymeName(String rhymeName) {
		RhymeName = rhymeName;
	}

	public void setRhymePath(String rhymePath) {
		RhymePath = rhymePath;
	}

	public void setRhymeUrl(String rhymeUrl) {
		RhymeUrl = rhymeUrl;
	}

}
