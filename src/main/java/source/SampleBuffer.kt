package source

import extract.SampleOutput

/**
 * Queue of one track's samples.
 */
open class SampleBuffer : SampleOutput
