package extract

/**
 * Receives one track's samples.
 */
interface SampleOutput
