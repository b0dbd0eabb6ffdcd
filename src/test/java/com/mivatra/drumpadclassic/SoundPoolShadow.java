package com.mivatra.drumpadclassic;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/** Tells the sounds apart: a sound's id is its asset's offset; loads, plays, stops and release are recorded. */
@Implements(SoundPool.class)
public class SoundPoolShadow extends ShadowSoundPool {

    /** Sound id, priority and loop of each play; the stream id is the index plus 1. */
    final List<int[]> plays = new ArrayList<>();
    /**
     * Stream ids passed to stop, in call order.
     */
    final List<Integer> stops = new ArrayList<>();
    /**
     * Descriptors in load order; the tests check each was closed after loading.
     */
    final List<FileDescriptor> loads = new ArrayList<>();
    boolean released;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        loads.add(fd);
        return (int) offset;
    }

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
        plays.add(new int[] {soundId, priority, loop});
        // The size after adding, so the first stream is 1.
        return plays.size();
    }

    @Implementation
    protected void stop(int streamId) {
        stops.add(streamId);
    }

    @Implementation
    protected void release() {
        released = true;
    }
}
