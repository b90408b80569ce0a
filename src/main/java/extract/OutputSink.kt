package extract

typealias OutputSink = extractor.ExtractorOutput
