/*
 * Stand-in for the Twitter client library (package e): its exception, unchecked, with the HTTP
 * status of the refused call in r().
 */
package e;

public class h0 extends RuntimeException {

	private final int status;

	public h0(String message, int status) {
		super(message);
		this.status = status;
	}

	public int r() {
		return status;
	}
}
