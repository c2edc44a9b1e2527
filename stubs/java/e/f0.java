/*
 * Stand-in for the Twitter client library (package e): the client that posts a status. Twitter's
 * service cannot be reached here, so the statuses posted in this process are kept in memory.
 */
package e;

import java.util.HashSet;
import java.util.Set;

public class f0 {

	private static final Set<String> posted = new HashSet<String>();

	private final e.n0.a_2 conf;

	f0(e.n0.a_2 conf) {
		this.conf = conf;
	}

	/**
	 * Posts a status: 401 without an access token, 403 for a status posted before.
	 */
	public void a(String status) {
		if (conf.accessToken == null || conf.accessToken.length() == 0) {
			throw new h0("Could not authenticate you.", 401);
		}
		synchronized (posted) {
			if (!posted.add(status)) {
				throw new h0("Status is a duplicate.", 403);
			}
		}
	}
}
