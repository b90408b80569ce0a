package events

class PrivateSpace(val index: Int)
