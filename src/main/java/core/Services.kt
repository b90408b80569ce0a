package core

typealias Services = app.sync.Services
