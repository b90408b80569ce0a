package dto

typealias CellsItem = CellItem
