package detector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * Finds finder and alignment patterns in a thresholded image by matching run-length ratios
 * along its rows, trying several rotations of the image.
 */
public final class PatternScanner {
    // maximum score of a run sequence that still counts as a match
    public static final float MAX_SCORE_RATIO = 0.42f;
    // maximum error percentage
    public static final float MAX_DEVIATION_RATIO = 0.8f;
    /**
     * Halves the finder pattern's height to get the minimum span of the alignment pattern.
     */
    public static final float HALF = 0.5f;

    // at most 3 dark pixels are stepped back over before a row scan
    public static final int MAX_SKIP_RUNS = 3;
    // Scan every 5 steps
    public static final int SCAN_STEP = 5;
    // max failures
    public static final int MAX_MISSES = 25;
    public static final int MERGE_DISTANCE = 5;
    /**
     * Minimum height in rows of a finder pattern, and the lowest minimum span the alignment
     * pattern can get.
     */
    public static final int MIN_MODULE_SPAN = 10;

    // result slots of the finder pattern's corners
    public static final int[] CORNER_SLOTS_A = {0, 4, 1, 5};
    // result slots of the alignment pattern's corners
    public static final int[] CORNER_SLOTS_B = {6, 2, 7, 3};
    // run-length ratios of the finder pattern
    public static final int[] FINDER_RUNS = {8, 1, 1, 1, 1, 1, 1, 3};
    // run-length ratios of the alignment pattern
    public static final int[] ALIGNMENT_RUNS = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    // Rotation angle
    public static final int[] ROTATIONS = {0, 180, 270, 90};

    /**
     * Any multiple of 360, including 0 and negative ones, returns source itself rather than a
     * clone.
     */
    public static BitMatrix rotate(BitMatrix source, int angle) {
        if (angle % 360 == 0) {
            return source;
        }
        BitMatrix rotated = source.clone();
        rotated.rotate(angle);
        return rotated;
    }

    /**
     * Stores points[i] in result[indices[i]], so points needs at least indices.length entries.
     */
    public static void placeCorners(ResultPoint[] result, ResultPoint[] points, int[] indices) {
        for (int i = 0, length = indices.length; i < length; ) {
            result[indices[i]] = points[i];
            ++i;
        }
    }

    /**
     * Collects the 8-slot arrays of findFinderPatterns. Without tryHarder it returns at most one.
     * With tryHarder, scanning resumes from each hit; after a miss it rescans once from the left
     * edge below the lowest pattern, and the next miss ends it.
     */
    public static List<ResultPoint[]> findPatternRows(boolean tryHarder,
                                                      BitMatrix image) {
        int maxI = image.getHeight();

        List<ResultPoint[]> results = new ArrayList<>();
        ResultPoint[] points;

        int y = 0;
        int x = 0;
        boolean found = false;
        while (y < maxI) {
            points = findFinderPatterns(image, y, x);
            // A pattern was found on the current row
            if (points[0] != null || points[3] != null) {
                results.add(points);
                found = true;
                if (tryHarder) {
                    // Keep looking from the pattern just found
                    if (points[2] != null) {
                        // Slot 2 is the alignment pattern's top-right corner and slot 4 the
                        // finder's. One of them is always set here, because a pattern fills all
                        // four of its slots or none.
                        x = (int) points[2].x;
                        y = (int) points[2].y;
                    } else {
                        x = (int) points[4].x;
                        y = (int) points[4].y;
                    }
                    continue;
                }
                break;
            } else if (found) {
                // Skip below the bottom of the patterns found so far
                for (ResultPoint[] point : results) {
                    // Slot 1 is the finder's bottom-left corner and slot 3 the alignment pattern's
                    // bottom-right corner.
                    if (point[1] != null) {
                        y = (int) Math.max(y, point[1].y);
                    }
                    ResultPoint p4 = point[3];
                    if (p4 != null) {
                        y = Math.max(y, (int) p4.y);
                    }
                }
                y += SCAN_STEP;
                x = 0;
                found = false;
            } else {
                // findFinderPatterns already scans every row down to the bottom, so a miss here
                // means nothing below matches.
                break;
            }
        }
        return results;
    }

    // With tryHarder, scanning goes on below each pattern found
    public static DetectionResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean tryHarder) throws NotFoundException {

        BitMatrix source = image.getBlackMatrix();
        BitMatrix rotated;
        List<ResultPoint[]> finds;
        // Rotations are tried in ROTATIONS order and the first with any match wins. Its points are
        // in the rotated matrix's coordinates.
        for (int rotation : ROTATIONS) {
            rotated = rotate(source, rotation);
            finds = findPatternRows(tryHarder, rotated);
            if (!finds.isEmpty()) {
                return new DetectionResult(rotated, finds, rotation);
            }
        }
        // Nothing found in any rotation
        return new DetectionResult(source, new ArrayList<ResultPoint[]>(), 0);
    }

    /**
     * Scans row y from firstX up to lastX for runs whose lengths fit the ratios in stateCount.
     * Returns the start and end x of the match, or null if there is none.
     */
    public static int[] scanRuns(BitMatrix image,
                                 int firstX,
                                 int y,
                                 int lastX,
                                 int[] stateCount,
                                 int[] stateCountBuffer) {

        // The buffer is reused across calls, so it is cleared first. It needs at least
        // stateCount.length entries.
        Arrays.fill(stateCountBuffer, 0, stateCountBuffer.length, 0);

        // Step back over a few dark pixels to reach the left border
        int x = firstX;
        int skip = 0;
        // Lets the match start up to 3 pixels left of firstX when firstX lands inside a dark run.
        while (image.get(x, y) && x > 0 && skip < MAX_SKIP_RUNS) {
            --x;
            ++skip;
        }

        // Scan to the right, counting the length of each run
        int tolerantX = x;
        int pos = 0;
        int countSize = stateCount.length;

        // currentPixel holds the color that ends the current run, so run 0 counts dark pixels.
        for (boolean currentPixel = false; x < lastX; ++x) {
            if (image.get(x, y) != currentPixel) {
                // The pixel continues the current run
                ++stateCountBuffer[pos];
            } else {
                // If all runs are counted, check them
                if (pos == countSize - 1) {
                    // The runs match within the allowed error
                    if (scoreRuns(stateCountBuffer, stateCount) < MAX_SCORE_RATIO) {
                        // x is the first pixel past the last run, so this end is exclusive.
                        return new int[]{tolerantX, x};
                    }
                    // Need to move two states to continue the scan, such as BWWWBW moves to WWWBWB
                    tolerantX += stateCountBuffer[0] + stateCountBuffer[1];
                    // Runs 2..pos move to 0..pos-2, so run 0 stays dark. For example, with 8 runs,
                    // slots 0-5 take old runs 2-7 and the new run starts in slot 6.
                    System.arraycopy(stateCountBuffer, 2, stateCountBuffer, 0, pos - 1);
                    stateCountBuffer[pos - 1] = 0;
                    stateCountBuffer[pos] = 0;
                    --pos;
                } else {
                    // Otherwise start counting the next run
                    pos += 1;
                }
                stateCountBuffer[pos] = 1;
                // Invert the current color
                currentPixel = !currentPixel;
            }
        }
        // Reached the right border, check the last runs
        if (pos == countSize - 1 && scoreRuns(stateCountBuffer, stateCount) < MAX_SCORE_RATIO) {
            // x equals lastX here, so this end is the last pixel scanned, inclusive.
            return new int[]{tolerantX, x - 1};
        }
        return null;
    }

    /**
     * Returns the top-left, top-right, bottom-left and bottom-right corners of the first pattern
     * found at or below startI. Returns four nulls when none is found or it spans fewer than
     * minSpan rows.
     */
    public static ResultPoint[] scanForPattern(BitMatrix image,
                                               int maxI, int maxJ,
                                               int startI, int startJ,
                                               int minSpan, int[] patternSnippet) {
        // Attempt to find the first row the pattern appears on
        int firstI;
        int countSize = patternSnippet.length;
        ResultPoint[] find = new ResultPoint[4];

        int[] stateBuffer = new int[countSize];
        int[] bounds;
        boolean patternFound = false;
        // Rows are probed only every SCAN_STEP, so a hit may lie below the pattern's top edge.
        for (firstI = startI; firstI < maxI; firstI += SCAN_STEP) {
            bounds = scanRuns(image, startJ, firstI, maxJ, patternSnippet, stateBuffer);
            if (bounds != null) {
                // Move up to the topmost row that still matches
                while (firstI > 0) {
                    int beforeI = firstI - 1;
                    int[] before = scanRuns(image, startJ, beforeI, maxJ, patternSnippet, stateBuffer);
                    if (before != null) {
                        bounds = before;
                        firstI = beforeI;
                    } else {
                        break;
                    }
                }

                find[0] = new ResultPoint(bounds[0], firstI);
                find[1] = new ResultPoint(bounds[1], firstI);

                patternFound = true;
                break;
            }
        }

        int i = firstI + 1;
        int skip;
        // Move down while the pattern keeps its borders to find its bottom
        if (patternFound) {
            // Current state
            int[] current = new int[]{(int) find[0].x, (int) find[1].x};
            for (skip = 0; i < maxI; ++i) {
                // Each row restarts at the last match's left border. Both borders may drift by
                // less than SCAN_STEP pixels per matched row.
                bounds = scanRuns(image, current[0], i, maxJ, patternSnippet, stateBuffer);
                if (bounds != null && Math.abs(current[0] - bounds[0]) < SCAN_STEP &&
                        Math.abs(current[1] - bounds[1]) < SCAN_STEP) {
                    current = bounds;
                    skip = 0;
                } else {
                    // Up to 26 consecutive rows may miss; the 27th miss ends the walk.
                    if (skip > MAX_MISSES) {
                        break;
                    }
                    ++skip;
                }
            }
            // Go back to the last row that matched
            i -= skip + 1;
            find[2] = new ResultPoint(current[0], i);
            find[3] = new ResultPoint(current[1], i);
        }

        // Shorter than the minimum span, cannot be a valid pattern
        if (i - firstI >= minSpan) {
            return find;
        }

        Arrays.fill(find, null);
        return find;
    }

    /**
     * Looks for a finder pattern from the given start, then for an alignment pattern from the
     * finder pattern's top-right corner; the result holds the corners of both.
     */
    public static ResultPoint[] findFinderPatterns(BitMatrix image, int startI, int startJ) {
        int maxI = image.getHeight();
        int maxJ = image.getWidth();

        // Slots 0/4 hold the finder's top-left and top-right corners and 1/5 its bottom ones.
        // Slots 6/2 hold the alignment pattern's top-left and top-right corners and 7/3 its bottom
        // ones.
        ResultPoint[] find = new ResultPoint[8];

        int height = MIN_MODULE_SPAN;

        placeCorners(find, scanForPattern(image, maxI, maxJ, startI, startJ, MIN_MODULE_SPAN, FINDER_RUNS), CORNER_SLOTS_A);

        int beginX = startJ;
        int beginY = startI;
        if (find[4] != null) {
            beginX = (int) find[4].x;
            beginY = (int) find[4].y;
            // at least half the finder pattern's height
            if (find[5] != null) {
                // For example, a finder 40 rows tall requires the alignment pattern to span 20
                // rows; for a finder under 20 rows tall the floor of 10 applies.
                height = (int) Math.max(((int) find[5].y - beginY) * HALF, MIN_MODULE_SPAN);
            }
        }

        // The search starts at the finder's top row and right edge, so it only finds patterns at
        // or right of that column.
        placeCorners(find, scanForPattern(image, maxI, maxJ, beginY, beginX, height, ALIGNMENT_RUNS), CORNER_SLOTS_B);

        return find;
    }

    // Relative deviation of the runs from the expected ratios, or infinity if they don't fit
    public static float scoreRuns(int[] current, int[] standard) {
        // standard must have at least as many entries as current.
        int countSize = current.length;

        int totalCurrent = 0;
        int totalStander = 0;
        int i = 0;
        while (i < countSize) {
            totalCurrent += current[i];
            totalStander += standard[i];
            ++i;
        }
        // Fewer pixels than the pattern needs
        if (totalCurrent < totalStander) {
            // This also keeps the unit size at one pixel or more.
            return Float.POSITIVE_INFINITY;
        }

        // Pixels per unit of the pattern
        float rms = (float) totalCurrent / totalStander;

        // Maximum deviation of a single run
        float maxVariance = rms * MAX_DEVIATION_RATIO;
        // For example, finder runs {17,2,2,2,2,2,2,5} total 34, giving a unit of 2 and a per-run
        // limit of 1.6. The diffs are 1 and 1, so the score is 2/34, about 0.06.
        float totalVariance = 0;
        for (i = 0; i < countSize; ++i) {
            int currentBlock = current[i];

            float diff;
            float unitBlocks = rms * standard[i];
            if (currentBlock > unitBlocks) {
                diff = currentBlock - unitBlocks;
            } else {
                diff = unitBlocks - currentBlock;
            }

            // A single run deviates too much
            if (diff > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += diff;
        }
        // Total deviation relative to the total length
        return totalVariance / totalCurrent;
    }
}
