/* Stand-in for Doubango's NGN engine: the history service (the app keeps its own history). */
package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnHistoryService;

public class NgnHistoryService implements INgnHistoryService {
}
