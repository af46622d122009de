/*
 * Seek map for a stream of fixed-size blocks that starts at a byte offset, where each block spans
 * a fixed time. The constructor derives the block count from the input length and the duration
 * from that count. getSeekPoints maps a time to a block index, then to a byte offset, and
 * blockToTimeUs converts indices back to microseconds.
 */
package selvovio;

import androidx.media3.common.util.Util;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekPoint;

final class BlockSelvoVio implements SeekMap {

    private final BlockFormat format;
    private final int frameRate;
    private final long firstBlockPosition;
    private final long blockCount;
    private final long durationUs;

    public BlockSelvoVio(
            BlockFormat format, int frameRate, long firstBlockPosition, long inputLength) {
        this.format = format;
        this.frameRate = frameRate;
        this.firstBlockPosition = firstBlockPosition;
        // Integer division drops any trailing partial block, so it is never a seek target.
        this.blockCount = (inputLength - firstBlockPosition) / format.blockSize;
        this.durationUs = blockToTimeUs(blockCount);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Example with frameRate 1000 and format.frameRateHz 8000: each block spans 125000 µs, so a
     * request for 300000 µs gives index floor(2.4) = 2, offset firstBlockPosition + 2 × blockSize
     * and seek time 250000 µs; being earlier than requested, the method also returns block 3 at
     * 375000 µs. The index is clamped to 0..blockCount-1, so times past the end map to the last
     * block.
     */
    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        // 查找小于或等于目标时间的最近点
        long blockIndex =
                Util.constrainValue(
                        (timeUs * format.frameRateHz) / (1_000_000L * frameRate),
                        /* min= */ 0,
                        /* max= */ blockCount - 1);
        // 计算对应数据的字节偏移
        long position = firstBlockPosition + blockIndex * format.blockSize;
        // 计算实际位置对应的时间
        long seekTimeUs = blockToTimeUs(blockIndex);
        SeekPoint seekPoint = new SeekPoint(seekTimeUs, position);
        // An exact hit, or the last block with no later neighbour, needs only one point.
        if (seekTimeUs >= timeUs || blockIndex == blockCount - 1) {
            return new SeekPoints(seekPoint);
        }

        // 如果没有查找到与目标时间完全相同的点,则找出距离目标时间最近的两个点
        long secondBlockIndex = blockIndex + 1;
        long secondPosition = firstBlockPosition + secondBlockIndex * format.blockSize;
        long secondTimeUs = blockToTimeUs(secondBlockIndex);
        SeekPoint secondSeekPoint = new SeekPoint(secondTimeUs, secondPosition);
        return new SeekPoints(seekPoint, secondSeekPoint);
    }

    private long blockToTimeUs(long blockIndex) {
        // scaleLargeTimestamp computes blockIndex × frameRate × 1000000 / frameRateHz while
        // avoiding overflow on the intermediate product.
        return Util.scaleLargeTimestamp(blockIndex * frameRate, 1_000_000L, format.frameRateHz);
    }
}
