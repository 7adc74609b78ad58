/*
 * A data type range named by its IRI, which ChangeLog writes in its place.
 */
package org.welvanex.ontology;

import org.wsmo.common.IRI;

public interface WsmlDataType extends Type {

    IRI getIRI();
}
