package media.image;

import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.SignatureExtractor;

import java.io.IOException;

import player.PositionHolder;

/**
 * Forwards every Extractor call to one delegate chosen at construction; type decides whether calls
 * go through a SignatureExtractor cast or the interface.
 */
public final class ImageExtractor implements Extractor {
    public final int type;
    public final Extractor delegate;

    // Bit 0 of the flags picks the signature-only JPEG extractor over the full one.
    public ImageExtractor(int flags) {
        // This constructor always uses type 2, so every call below takes the default branch,
        // whichever delegate was picked.
        this.type = 2;
        if ((flags & 1) != 0) {
            this.delegate = new SignatureExtractor(65496, 2, "image/jpeg");
        } else {
            this.delegate = new jpeg.JpegExtractor();
        }
    }

    public ImageExtractor(int type, byte marker) {
        this.type = type;
        // Type 1 gets the BMP signature extractor; every other type, 0 included, gets PNG.
        switch (type) {
            case 1:
                this.delegate = new SignatureExtractor(16973, 2, "image/bmp");
                return;
            default:
                this.delegate = new SignatureExtractor(35152, 2, "image/png");
                return;
        }
    }

    @Override // extractor.Extractor
    public final void init(ExtractorOutput output) {
        // The casts for types 0 and 1 hold because only the second constructor sets those types,
        // and it always builds a SignatureExtractor.
        switch (this.type) {
            case 0:
                ((SignatureExtractor) this.delegate).init(output);
                return;
            case 1:
                ((SignatureExtractor) this.delegate).init(output);
                return;
            default:
                this.delegate.init(output);
                return;
        }
    }

    @Override // extractor.Extractor
    public final int read(ExtractorInput input, PositionHolder position) throws IOException {
        switch (this.type) {
            case 0:
                return ((SignatureExtractor) this.delegate).read(input, position);
            case 1:
                return ((SignatureExtractor) this.delegate).read(input, position);
            default:
                return this.delegate.read(input, position);
        }
    }

    @Override // extractor.Extractor
    public final boolean sniff(ExtractorInput input) {
        switch (this.type) {
            case 0:
                return ((SignatureExtractor) this.delegate).sniff(input);
            case 1:
                return ((SignatureExtractor) this.delegate).sniff(input);
            default:
                return this.delegate.sniff(input);
        }
    }

    @Override // extractor.Extractor
    public final void seek(long position, long timeUs) {
        switch (this.type) {
            case 0:
                ((SignatureExtractor) this.delegate).seek(position, timeUs);
                return;
            case 1:
                ((SignatureExtractor) this.delegate).seek(position, timeUs);
                return;
            default:
                this.delegate.seek(position, timeUs);
                return;
        }
    }

    @Override // extractor.Extractor
    public final void release() {
        // Types 0 and 1 never forward release, so their signature extractors are not released;
        // only the default branch releases its delegate.
        switch (this.type) {
            case 0:
                return;
            case 1:
                return;
            default:
                this.delegate.release();
                return;
        }
    }
}
