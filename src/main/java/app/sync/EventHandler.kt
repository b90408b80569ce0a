package app.sync

typealias EventHandler = SdkController
