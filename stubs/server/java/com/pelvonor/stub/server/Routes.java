// Stand-in for the app's backend: one area of its API (login, user, gifts...) registers its routes here.
package com.pelvonor.stub.server;

/** An area of the API. Each area is one class, listed once in {@link StubServer}'s AREAS. */
public interface Routes {
    /** Adds this area's routes ({@link StubServer#route}) and user/info keys ({@link StubServer#userInfoKey}). */
    void register(StubServer s);
}
