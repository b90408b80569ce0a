package failures

import java.io.IOException

/**
 * An error thrown while writing a request body, carried through the engine as an IOException.
 */
class WrappedIoException(cause: Throwable) : IOException(cause)
