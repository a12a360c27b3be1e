/*
 * Plain stand-in support for the stand-in backend (replaces no app class): one backend service
 * (the calls of one app service class). Each implementation registers its paths with
 * StubServer.route and is listed once in StubServer.APIS.
 */
package com.drarolia.stub;

public interface Api {

	void register(StubServer server);
}
