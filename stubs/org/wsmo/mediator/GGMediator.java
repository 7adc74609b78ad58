/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.mediator;

import org.wsmo.common.TopEntity;

public interface GGMediator extends TopEntity {
}
