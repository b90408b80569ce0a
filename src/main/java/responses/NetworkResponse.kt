package responses

import okhttp3.Response

typealias NetworkResponse = Response
