package detector;

import java.util.List;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * <p>Encapsulates the result of detecting patterns in an image: the matrix of black/white
 * pixels they were found in, the corner points of each pattern and the rotation applied.</p>
 *
 */
public final class DetectionResult {
    public final BitMatrix bits;
    public final List<ResultPoint[]> points;
    public final int rotation;

    /**
     * Rotation defaults to 0, as for an image matched without rotating.
     */
    public DetectionResult(BitMatrix bits, List<ResultPoint[]> points) {
        this(bits, points, 0);
    }


    /**
     * @param bits   thresholded image the patterns were found in
     * @param points corner points of each pattern found
     * @param rotation Rotation angle
     */
    public DetectionResult(BitMatrix bits, List<ResultPoint[]> points, int rotation) {
        this.bits = bits;
        // Stores the given list itself, not a copy. In detect's results each array holds the 8
        // corner slots of findFinderPatterns.
        this.points = points;
        this.rotation = rotation;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }

    public int getRotation() {
        return rotation;
    }
}
