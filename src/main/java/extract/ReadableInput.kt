package extract

typealias ReadableInput = extractor.ExtractorInput
