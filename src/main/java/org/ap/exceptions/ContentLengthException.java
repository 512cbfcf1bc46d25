/*
 * IOException reporting that the number of bytes actually read differs from the count a header
 * promised, exposing both numbers as public final fields and through getters.
 */
package org.ap.exceptions;

import java.io.IOException;

public class ContentLengthException extends IOException {

	private static final long serialVersionUID = -3614324289258804936L;

	public final long contentLengthFromHeader;
	public final long totalBytesRead;
	
	public ContentLengthException() {
		super("Unable to properly communicate with the server: unable to read expected number of bytes from the server.");
		// Without counts both fields stay 0, so 0 and 0 means no counts were supplied.
		contentLengthFromHeader = 0;
		totalBytesRead = 0;
	}
	
	public ContentLengthException(long contentLengthFromHeader, long totalBytesRead) {
		// Builds text such as "expected 100 bytes; received 40." from the two counts.
		super("Unable to properly communicate with the server: expected " + contentLengthFromHeader + " bytes; received " + totalBytesRead + ".");
		this.contentLengthFromHeader = contentLengthFromHeader;
		this.totalBytesRead = totalBytesRead;
	}
	
	public long getContentLengthFromHeader() {
		return contentLengthFromHeader;
	}
	public long getTotalBytesRead() {
		return totalBytesRead;
	}
	
}
