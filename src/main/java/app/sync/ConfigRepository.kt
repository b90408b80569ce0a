package app.sync

typealias ConfigRepository = ClientConfigService
