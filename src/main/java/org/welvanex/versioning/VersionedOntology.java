package org.welvanex.versioning;

import java.util.List;
import java.util.Map;

import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.mediation.language.objectModel.MappingRule;
import org.welvanex.ontology.Ontology;

/**
 * A "versioned" sibling of org.welvanex.ontology.Ontology.
 */
public interface VersionedOntology extends Ontology {


    /**
     * @return the metadata map holding the version information (cf. VersionInformation keys)
     */
    Map getVersionInformation();

    VersionIdentifier getVersionIdentifier();

    /**
     * returns whether this object is committed
     */
    boolean isCommitted();

    /**
     * commits and returns the just assigned version
     * @param vi The VersionInformation of the ontology
     */
    VersionIdentifier commit(Map vi);

    /**
     * commits with the given version
     * @param newVersion
     * @param vi The VersionInformation of the ontology
     */
    void commit(VersionIdentifier newVersion, Map vi) throws IllegalArgumentException;

    /**
     * commits with the given version and versioning pattern
     * @param newVersion
     * @param pattern
     * @param vi The VersionInformation of the ontology
     */
    void commit(VersionIdentifier newVersion, VersioningIRIPattern pattern, Map vi) throws IllegalArgumentException;

    /**
     * sets change, returns the new VersionIdentifier for the changed ontology.
     */
    VersionIdentifier setChanged();

    /**
     * sets change with the given version.
     * @param curVersion
     */
    void setChanged(VersionIdentifier curVersion) throws IllegalArgumentException;

    /**
     * sets change with the given version and versioning pattern.
     * @param curVersion
     * @param pattern
     */
    void setChanged(VersionIdentifier curVersion, VersioningIRIPattern pattern) throws IllegalArgumentException;

    /**
     * drops changes to the loaded ontology
     */
    void dropChanges();

    /**
     * returns the changelog a String. format defined by impl
     * @return return change log, or empty String if changelog is not applicable/unmanaged
     */
    String getChangeLog();


    /**
     * @return the MappingDocument or an "empty" one if no such document exists (or makes sense)
     */
    MappingDocument getMapping();


    /**
     * @return a list of objects with attributes "comment", "severity" (cf. constant fields in MappingComment)
     * and "target" that is a reference to specific mapping rule
     */
    List getMappingComments();

    /**
     * A note attached to the mapping. Target is null when the note applies to the whole mapping
     * rather than to one rule.
     */
    class MappingComment {
        public String comment;
        /**
         * Must be one of the SEVERITY_ constants (0 to 2). It indexes SEVERITY_NAMES, so any other
         * value makes toString throw ArrayIndexOutOfBoundsException.
         */
        public int severity;
        public MappingRule target;
        /* severity levels */
        public static final int SEVERITY_INFO = 0;
        public static final int SEVERITY_WARNING = 1;
        public static final int SEVERITY_ERROR = 2;
        public MappingComment(String comment, int severity, MappingRule target) {
            this.comment = comment;
            this.severity = severity;
            this.target = target;
        }
        /**
         * Ordered to match the SEVERITY_ constants, which are used as indices.
         */
        public static final String[] SEVERITY_NAMES = new String[] {"info","warning","error"};
        public String toString() {
            // Example: severity 1, comment "x" and a non-null target give "warning: x [on specific
            // rule]".
            return
                SEVERITY_NAMES[severity] + ": " + comment +
                (target != null ? " [on specific rule]" : "");
        }

    }

    /**
     * notifies the ontology about the end of parsing
     */
    void finishedParsing();


}
