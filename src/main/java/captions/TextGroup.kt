package captions

class TextGroup
