package lifecycle

/**
 * Marks what has a release step.
 */
interface Hook
