/*
 * Stand-in for the Twitter client library (package e): the factory of clients.
 */
package e;

public class i0 {

	private final e.n0.a_2 conf;

	public i0(e.n0.a_2 conf) {
		this.conf = conf;
	}

	public f0 o() {
		return new f0(conf);
	}
}
