/*
 * Gets the jurisdiction areas of a client key through a cache keyed by client key and optional
 * user, a cached-list lookup and a fetch. Two default methods pass their arguments on to the
 * lookup and the fetch.
 */
package tech.solnovia.sdk

import app.storage.AtomicMapState

/**
 * The jurisdiction areas of a client key.
 */
internal interface AreaProvider {
    val areaCache: AtomicMapState<Pair<String, String?>, XpointSdkApi.JurisdictionAreas?>

    fun getCachedAreaList(clientKey: String, userId: String?): List<XpointSdkApi.JurisdictionArea>

    fun fetchJurisdictionAreas(clientKey: String, userId: String?, clientBrand: String?): XpointSdkApi.JurisdictionAreas?

    fun availableAreas(clientKey: String, clientBrand: String?) = getCachedAreaList(clientKey, clientBrand)

    /**
     * A suitable area is whatever the fetch returns, which may be null.
     */
    fun suitableArea(clientKey: String, userId: String?, clientBrand: String?) =
        fetchJurisdictionAreas(clientKey, userId, clientBrand)
}
