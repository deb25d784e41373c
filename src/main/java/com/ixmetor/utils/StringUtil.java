package com.ixmetor.utils;

public class StringUtil {
	
	public static CharSequence trimTrailingWhitespace(CharSequence source) {

	    if(source == null) {
			// Null input yields "", not null.
			return "";
		}
	    int i = source.length();
	    // loop back to the first non-whitespace character
	    while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
	    }
	    // For all-whitespace input i ends at -1, giving an empty sequence.
	    return source.subSequence(0, (i + 1));
	}
	
}
