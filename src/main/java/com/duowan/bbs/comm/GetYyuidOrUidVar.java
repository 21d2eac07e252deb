/*
 * Response carrying one user with both a uid and a yyuid, held as longs.
 */
package com.duowan.bbs.comm;

public class GetYyuidOrUidVar extends Rsp.Variables {

	public User user;

	public static class User {

		public long uid;
		public long yyuid;
	}
}
