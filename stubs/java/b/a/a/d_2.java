/*
 * Stand-in for the Facebook SDK (package b.a.a): an error that Facebook answered.
 */
package b.a.a;

public class d_2 extends RuntimeException {

	public d_2(String message) {
		super(message);
	}
}
