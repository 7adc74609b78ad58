package org.welvanex.versioning;

/**
 * The strategy when we have to remove some concept during the loading because it was previously loaded.
 */
public interface ConceptRemovalStrategy { }
