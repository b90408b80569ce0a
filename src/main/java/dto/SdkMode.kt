package dto

typealias SdkMode = model.SessionMode
