/*
 * Lists the single task kind that ModelRunner.predict accepts.
 */
package ml

enum class ModelTask { MTML_APP_EVENT_PREDICTION }
