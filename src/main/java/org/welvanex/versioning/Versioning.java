package org.welvanex.versioning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.ontology.Ontology;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.factory.WsmoFactory;

/**
 * Static helpers that delegate to VersionedOntology and VersionedWsmoFactory where the given
 * object supports versioning.
 */
public final class Versioning {

    /* attributes for the parser provider selection */

	public static final String UNDERLYING_PARSER_PROVIDER_CLASS =
		"versioning-underlying-parser-provider";

	public static final String UNDERLYING_SERIALIZER_PROVIDER_CLASS =
		"versioning-underlying-serializer-provider";

    /**
     * True only for VersionedOntology instances. The query helpers below fall back to a neutral
     * value otherwise, while the mutating helpers throw UnsupportedOperationException.
     */
    public static boolean isVersioned(Ontology o) {
        return (o instanceof VersionedOntology);
    }

    /**
     * Any identifier that is not a VersionedIRI, including null, yields NO_VERSION rather than
     * null.
     */
    public static VersionIdentifier getVersionIdentifier(Identifier iri) {
        if (iri instanceof VersionedIRI) {
            return ((VersionedIRI)iri).getVersionIdentifier();
        } else {
            return VersionIdentifier.NO_VERSION;
        }
    }

    /**
     * Returns null, not a default pattern, when the identifier carries no versioning information.
     */
    public static VersioningIRIPattern getVersioningPattern(Identifier iri) {
        if (iri instanceof VersionedIRI) {
            return ((VersionedIRI)iri).getVersioningPattern();
        } else {
            return null;
        }
    }

    /**
     * A null entity throws NullPointerException; an unversioned identifier gives NO_VERSION.
     */
    public static VersionIdentifier getVersionIdentifier(Entity e) {
        return getVersionIdentifier(e.getIdentifier());
    }

    /**
     *  @return the Map of VersionInformation components (cf. VersionInformation keys)
     */
    public static Map getVersionInformation(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).getVersionInformation();
        } else {
            // A fresh empty map on each call, so entries put into it are not kept by an
            // unversioned ontology.
            return new HashMap();
        }
    }

    /**
     * returns string describing (user-defined format) the "LOG" of the ontology development
     * or "" iff not managed.
     */
    public static String getChangeLog(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).getChangeLog();
        } else {
            // An empty string marks an unmanaged change log, matching
            // VersionedOntology.getChangeLog.
            return "";
        }
    }

    /**
     * @return whether the ontology is versioned and committed
     */
    public static boolean isCommitted(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).isCommitted();
        } else {
            // An unversioned ontology is never reported as committed.
            return false;
        }
    }

    /**
     * commits and returns the just assigned version.
     * The ontology must be versioned (cf. isVersioned(Ontology))
     * @param o
     * @param vi
     */
    public static VersionIdentifier commit(Ontology o, Map vi) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).commit(vi);
        } else {
            // Commit and change operations have no fallback, so unversioned ontologies are
            // rejected rather than ignored.
            throw new UnsupportedOperationException("cannot commit ontology that is not versioned");
        }
    }

    /**
     * commits with the given version.
     * The ontology must be versioned (cf. isVersioned(Ontology))
     *
     * @param o
     * @param ontVersion
     * @param vi
     */
    public static void commit(Ontology o, VersionIdentifier ontVersion, Map vi) {
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).commit(ontVersion, vi);
        } else {
            throw new UnsupportedOperationException("cannot commit ontology that is not versioned");
        }
    }

    /**
     * commits with the given version and versioning pattern.
     * The ontology must be versioned (cf. isVersioned(Ontology))
     *
     * @param o
     * @param ontVersion
     * @param virPatern
     * @param vi
     */
    public static void commit(Ontology o,
            VersionIdentifier ontVersion, VersioningIRIPattern virPatern, Map vi) {
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).commit(ontVersion, virPatern, vi);
        } else {
            throw new UnsupportedOperationException("cannot commit ontology that is not versioned");
        }
    }

    /**
     * marks the ontology as changed and returns the new version identifier
     *
     * @param o
     */
    public static VersionIdentifier setChanged(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).setChanged();
        } else {
            throw new UnsupportedOperationException("cannot setChanged on ontology that is not versioned");
        }
    }

    /**
     *
     * Method setChanged.
     * @param o
     * @param ontVersion
     */
    public static void setChanged(Ontology o,
            VersionIdentifier ontVersion) {
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).setChanged(ontVersion);
        } else {
            throw new UnsupportedOperationException("cannot setChanged on ontology that is not versioned");
        }
    }


    /**
     *
     * Method setChanged.
     * @param o
     * @param ontVersion
     * @param virPatern
     */
    public static void setChanged(Ontology o,
            VersionIdentifier ontVersion, VersioningIRIPattern virPatern) {
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).setChanged(ontVersion, virPatern);
        } else {
            throw new UnsupportedOperationException("cannot setChanged on ontology that is not versioned");
        }
    }


    /**
     * drops the changes of the ontology
     */
    public static void dropChanges(Ontology o) {
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).dropChanges();
        } else {
            throw new UnsupportedOperationException("cannot dropChanges on ontology that is not versioned");
        }
    }

    /**
     * Returns the mapping of the ontology, or an empty MappingDocument if the ontology is not versioned
     *
     * @param o
     */
    public static MappingDocument getMapping(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).getMapping();
        } else {
            // A new empty document each time; changes made to it do not reach the ontology.
            return new MappingDocument();
        }
    }

    public static List getMappingComments(Ontology o) {
        if (o instanceof VersionedOntology) {
            return ((VersionedOntology)o).getMappingComments();
        } else {
            // A fresh empty list, since unversioned ontologies have no mapping comments.
            return new ArrayList();
        }
    }

    /**
     * creates a versioned ontology
     */
    public static VersionedOntology createVersionedOntology(WsmoFactory f, IRI ontologyID) {
        // Creation needs a VersionedWsmoFactory; a plain WsmoFactory throws
        // UnsupportedOperationException.
        if (f instanceof VersionedWsmoFactory) {
            return ((VersionedWsmoFactory)f).createVersionedOntology(ontologyID);
        } else {
            throw new UnsupportedOperationException("not a versioning factory - cannot create versioned ontology");
        }
    }

    /**
     * allow the client to create arbitrary values
     */
    public static VersionIdentifier createVersionIdentifier(WsmoFactory f, String id) {
        if (f instanceof VersionedWsmoFactory) {
            return ((VersionedWsmoFactory)f).createVersionIdentifier(id);
        } else {
            throw new UnsupportedOperationException("not a versioning factory - cannot create version identifier");
        }
    }


    /**
     * tries to notify the ontology of end-of-parsing. does nothing if it is not versioned
     *
     * @param o Ontology, probably an instace of VersionedOntology
     */
    public static void finishedParsing(Ontology o) {
        // Unlike the commit and change helpers, this never throws for an unversioned ontology; it
        // does nothing.
        if (o instanceof VersionedOntology) {
            ((VersionedOntology)o).finishedParsing();
        }
    }

}
