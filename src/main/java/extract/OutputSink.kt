package extract

/**
 * Where an extractor's tracks go.
 */
interface OutputSink
