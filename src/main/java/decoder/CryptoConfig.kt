package decoder

class CryptoConfig
