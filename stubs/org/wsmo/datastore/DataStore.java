/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.datastore;

import java.util.Set;

import org.wsmo.common.Entity;
import org.wsmo.common.Identifier;

/**
 * Keeps entities by identifier.
 */
public interface DataStore {

    void save(Entity item);

    /**
     * @return the entities saved under the identifier, empty when there are none
     */
    Set load(Identifier id);

    /**
     * @return the entity of that class saved under the identifier, or null
     */
    Entity load(Identifier id, Class clazz);

    void remove(Identifier id);

    void remove(Identifier id, Class clazz);
}
