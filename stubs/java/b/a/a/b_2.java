/*
 * Stand-in for the Facebook SDK (package b.a.a): the error of the sign-in dialog.
 */
package b.a.a;

public class b_2 extends Exception {

	public b_2(String message) {
		super(message);
	}
}
