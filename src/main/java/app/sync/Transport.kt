package app.sync

typealias Transport = ClientConfigService
