package jpeg

import extractor.Extractor
import extractor.SignatureExtractor

// JPEG images: recognised by the FFD8 start-of-image marker, output whole.
class JpegExtractor : Extractor by SignatureExtractor(0xFFD8, 2, "image/jpeg")
