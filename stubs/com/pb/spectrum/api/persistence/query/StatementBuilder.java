// Stand-in for the host platform's persistence service: builds selects and their conditions.
package com.pb.spectrum.api.persistence.query;

/**
 * Provides selects over a stored class and the conditions that filter them.
 */
public class StatementBuilder {

    public Select select(final Class<?> entityClass) {
        return new Select(entityClass, null);
    }

    public static Condition regex(final String column, final String pattern) {
        return new Condition(column, pattern);
    }

    /**
     * Provides a condition that a column's value matches a pattern in full.
     */
    public record Condition(String column, String pattern) {
    }
}
