/* Stand-in for Doubango's NGN engine: the history service (the app keeps its own history). */
package org.doubango.ngn.services;

public interface INgnHistoryService {
}
