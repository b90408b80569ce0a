package ia

typealias p_2 = okhttp3.OkHttpClient.Builder
