/*
 * Wraps a java.nio lock on a named file in a directory so separate processes can take turns.
 * Callers take it with lock() or tryLock(), may write() into the file, and must call unlock() to
 * release it and close the handles.
 */
package org.belnofen.widget.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

/**
 * 下载文件锁
 */
public class DownloadFileLock {

    private FileLock lock;
    private FileChannel channel;
    private RandomAccessFile raf;
    private File lockFile;

    public DownloadFileLock(File saveDir, String lockName) {
        lockFile = new File(saveDir, lockName);
    }

    /**
     * 获取锁
     *
     * @throws Exception 异常
     */
    public void lock() throws Exception {
        if (!lockFile.exists()) {
            lockFile.createNewFile();
        }
        raf = new RandomAccessFile(lockFile, "rw");
        channel = raf.getChannel();
        // Blocks until no other process holds a lock on the file; within one JVM an overlapping
        // lock throws OverlappingFileLockException instead.
        lock = channel.lock();
    }

    /**
     * 尝试获取锁
     *
     * @throws Exception 异常
     */
    public boolean tryLock() throws Exception {
        if (!lockFile.exists()) {
            lockFile.createNewFile();
        }
        raf = new RandomAccessFile(lockFile, "rw");
        channel = raf.getChannel();
        // Returns null at once when another process holds the lock; raf and channel stay open
        // either way, so unlock() is still needed.
        lock = channel.tryLock();
        return lock != null;
    }

    /**
     * 内容写入锁文件
     *
     * @param content 内容
     */
    public void write(String content) throws Exception {
        // Truncates first so shorter content leaves no old bytes; needs a prior lock() or
        // tryLock(), which opens raf.
        raf.setLength(0);
        raf.write(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 解锁
     */
    public void unlock() {
        try {
            // Fields are nulled after closing, so a second unlock() does nothing; errors are only
            // printed.
            if (lock != null && lock.isValid()) {
                lock.release();
                lock = null;
            }
            if (channel != null) {
                channel.close();
                channel = null;
            }
            if (raf != null) {
                raf.close();
                raf = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
