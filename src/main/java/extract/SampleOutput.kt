package extract

typealias SampleOutput = extractor.ExtractorOutput
