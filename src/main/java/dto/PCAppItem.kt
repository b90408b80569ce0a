package dto

typealias PCAppItem = PcAppItem
