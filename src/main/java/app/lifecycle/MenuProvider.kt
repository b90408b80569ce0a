package app.lifecycle

// A provider added to its host only while a lifecycle is in a given state.
interface MenuProvider
