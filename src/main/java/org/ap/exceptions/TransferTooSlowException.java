/*
 * IOException thrown with a fixed message when a transfer is abandoned for being too slow.
 */
package org.ap.exceptions;

import java.io.IOException;

public class TransferTooSlowException extends IOException {

	private static final long serialVersionUID = 164111194682841021L;

	public TransferTooSlowException() {
		super("Transfer aborted as it was too slow.");
	}

}
