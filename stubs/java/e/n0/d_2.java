/*
 * Stand-in for the Twitter client library (package e): the default configuration.
 */
package e.n0;

public class d_2 {

	public static a_2 a() {
		return new a_2();
	}
}
