package extract

typealias MediaExtractor = extractor.Extractor
