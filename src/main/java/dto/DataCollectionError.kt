package dto

typealias DataCollectionError = DataCollectionErrors
