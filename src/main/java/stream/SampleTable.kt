package stream

// Samples per second and number of samples of a stream.
class SampleTable(val rate: Long, val count: Long)
