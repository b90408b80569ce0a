/*
 * Wraps one SessionServices container so that SdkComponent can carry it as a single field.
 */
package app.sync

class ServiceHolder(val component: SessionServices)
