/*
 * Plain stand-in support for the stand-in backend (replaces no app class): a request the stand-in
 * server refuses. The server turns it into the usual failure envelope {codeid != 0, message}.
 */
package com.drarolia.stub;

public class Refused extends Exception {

	private static final long serialVersionUID = 1L;

	public final int codeid;

	public Refused(int codeid, String message) {
		super(message);
		this.codeid = codeid;
	}
}
