package decoding

typealias StringDecoder = app.strings.StringDecoder
