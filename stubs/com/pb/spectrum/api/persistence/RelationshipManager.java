// Stand-in for the host platform's persistence service: relationships between stored rows.
package com.pb.spectrum.api.persistence;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Provides the items that a stored owner holds in the property named by a relationship type.
 */
public class RelationshipManager {

    private final EntityManager entityManager;

    public RelationshipManager(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <T> QueryResult<T> findRelated(final Class<?> ownerClass, final Object key, final String relationshipType,
            final Class<T> relatedClass) {
        final Object owner = entityManager.find(ownerClass, key);
        return () -> owner == null ? List.of()
                : ((Collection<?>) EntityManager.columnValue(owner, relationshipType)).stream()
                        .filter(relatedClass::isInstance)
                        .map(relatedClass::cast)
                        .collect(Collectors.toList());
    }
}
