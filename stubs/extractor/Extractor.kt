// Stand-in for the media player's extractor type.
package extractor

interface Extractor
