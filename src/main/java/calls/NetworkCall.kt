package calls

import okhttp3.Call

typealias NetworkCall = Call
