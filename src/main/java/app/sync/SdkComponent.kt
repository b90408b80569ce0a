package app.sync

typealias SdkComponent = CheckListener
