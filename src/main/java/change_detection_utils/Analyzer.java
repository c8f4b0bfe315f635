package change_detection_utils;

/**
 * Counts and milliseconds that change detection adds up, for the experiments to average over
 * analCnt runs.
 */
public class Analyzer {

    public static long analCnt;
    public static long lowLevelCnt;
    public static long lowLevelDur;
    public static long simpleCnt;
    public static long simpleDur;
    public static long complexCnt;
    public static long complexDur;

    /**
     * Zeroes every counter and duration; the fields only ever accumulate, so call this before each
     * series of detections.
     */
    public static void init() {
        analCnt = 0;
        lowLevelCnt = 0;
        lowLevelDur = 0;
        simpleCnt = 0;
        simpleDur = 0;
        complexCnt = 0;
        complexDur = 0;
    }

}
