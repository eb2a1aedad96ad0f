/*
 * Shared delay, timeout, frame-rate and cut-file-suffix constants.
 */
package unnamed;

public interface TimingConfig {
    long shortDelayMs = 3_000L;

    int frameRate = 15;

    long longTimeoutMs = 15_000L;

    /**
     * 截取文件后缀
     */
    String cutFileSuffix = "_cut.";
}
