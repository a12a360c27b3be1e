/*
 * Plain stand-in support for the stand-in backend (replaces no app class): answers one path.
 * Handlers run one at a time (the server holds the State lock), so they may read and change State
 * freely. Throwing Refused sends {codeid, message}.
 */
package com.drarolia.stub;

public interface Handler {

	Reply handle(Req req) throws Exception;
}
