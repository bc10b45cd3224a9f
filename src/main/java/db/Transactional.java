package db;

/**
 * Marks a method as transactional. This annotation is evaluated by
 * {@link TransactionalAspect}.
 */
public @interface Transactional {}
