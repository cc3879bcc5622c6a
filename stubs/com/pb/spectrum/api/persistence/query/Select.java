// Stand-in for the host platform's persistence service: a select over one stored class.
package com.pb.spectrum.api.persistence.query;

/**
 * Provides a select of the rows of a class, all of them or those that meet a condition.
 */
public record Select(Class<?> entityClass, StatementBuilder.Condition condition) {

    public Select where(final StatementBuilder.Condition condition) {
        return new Select(entityClass, condition);
    }
}
