package result

// The result of a launched activity.
class Outcome(val resultCode: Int, val data: Any?)
